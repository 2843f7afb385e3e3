package com.midazo.fafa777

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.BackEnd

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)

    @Before
    fun startBackEnd() = BackEnd.start()

    @After
    fun stopBackEnd() = BackEnd.stop()

    @Test
    fun opensWithVersionSavedCredentialsAndAppInfo() {
        prefs.edit().putString("username", "alice").putString("password", "secret1").commit()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        assertEquals("v1.0.2", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("alice", activity.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("secret1", activity.findViewById<EditText>(R.id.txtpwd).text.toString())

        waitFor { activity.apiVersion != "" && prefs.contains("publicip") }
        assertEquals("1.0.2", activity.apiVersion)
        assertEquals("https://m.portal.example/", activity.httpUri)
        assertEquals("127.0.0.1", prefs.getString("publicip", ""))
    }
}
