package com.midazo.fafa777

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.BackEnd

//lets the main looper run until the back end's answers have come through Volley
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@Suppress("DEPRECATION")
fun setOnline(online: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
    shadowOf(connectivity).setActiveNetworkInfo(if (online) wifi else null)
}

//the text of a view in the dialog shown last
fun dialogText(id: Int): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

fun signUp(name: String, password: String, tel: String = "0812345678") = BackEnd.signUp(
    mapOf("useracc" to name, "password" to password, "currency" to "1", "bankaccount" to tel, "email" to "$name@mail.example", "tel" to tel)
)
