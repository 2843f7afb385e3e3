/*
 * Holds shared steps for the Robolectric tests, which drive the app's screens while BackEnd
 * answers requests on its own threads. Volley delivers those answers through the main looper, so
 * the helpers poll and idle that looper until a condition holds. setOnline changes what
 * ConnectionDetector sees, signUp creates an account straight in BackEnd, and portalIntent chains
 * sign-up, the login screen and a login to get the intent that opens MainActivity. Every helper
 * that counts requests or creates accounts needs BackEnd.start to have run first.
 */
package com.midazo.fafa777

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.BackEnd

//lets the main looper run until the back end's answers have come through Volley
fun waitFor(condition: () -> Boolean) {
    // Ten seconds at most; after that the test fails with "timed out".
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        // Robolectric runs work that Volley posts to the main looper only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

//lets an answer that shows nothing come through: once the back end has served the page count times, Volley hands it over
fun waitForAnswer(page: String, count: Int = 1) {
    waitFor { BackEnd.served.count { it.contains(page) } == count }
    // BackEnd records the address before it writes the answer, so this pause gives Volley time to
    // read the answer and post it before the looper runs.
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
}

@Suppress("DEPRECATION")
fun setOnline(online: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
    // With no active network, ConnectionDetector reports offline.
    shadowOf(connectivity).setActiveNetworkInfo(if (online) wifi else null)
}

//the text of a view in the dialog shown last
fun dialogText(id: Int): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

fun signUp(name: String, password: String) = BackEnd.signUp(
    mapOf("useracc" to name, "password" to password, "currency" to "1", "bankaccount" to "0812345678", "email" to "$name@mail.example", "tel" to "0812345678")
)

//the next activity that this one starts, once Volley's answers have come through
fun startedFrom(activity: Activity): Intent {
    var started: Intent? = null
    waitFor { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
    // waitFor returns only once started has been set; otherwise it throws, so the assertion cannot
    // fail here.
    return started!!
}

fun LoginActivity.logIn(name: String, password: String) {
    findViewById<EditText>(R.id.txtusername).setText(name)
    findViewById<EditText>(R.id.txtpwd).setText(password)
    findViewById<View>(R.id.btnLoginProgress).performClick()
}

//the intent with which a login on the login screen opens the portal
fun portalIntent(): Intent {
    signUp("alice", "secret1")
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    // Waits until the app info answer has set apiVersion, before logging in.
    waitFor { login.apiVersion != "" }
    login.logIn("alice", "secret1")
    return startedFrom(login)
}
