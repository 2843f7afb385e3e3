/*
 * Holds Robolectric tests of the login screen against BackEnd, which starts before each test with
 * no accounts and stops after it. Each test opens the screen and waits for the app info answer.
 * The tests then check the saved credentials, a login that opens MainActivity with an encrypted
 * token, and the messages for empty fields, a wrong password, offline use and error pages. They
 * also check the install prompt when the back end reports another version, the register path and
 * the language flags. Credentials are read straight from the LoginActivity preference file.
 */
package com.midazo.fafa777

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.BackEnd

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * This is the file where the login screen keeps username, password and publicip.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)

    @Before
    fun startBackEnd() = BackEnd.start()

    @After
    fun stopBackEnd() = BackEnd.stop()

    private fun open(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { activity.apiVersion != "" }
        return activity
    }

    @Test
    fun opensWithVersionSavedCredentialsAndAppInfo() {
        // commit writes the credentials before the screen opens and fills its fields from them.
        prefs.edit().putString("username", "alice").putString("password", "secret1").commit()
        val activity = open()

        // 1.0.2 is BackEnd's default version, the same value that the label shows.
        assertEquals("v1.0.2", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("alice", activity.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("secret1", activity.findViewById<EditText>(R.id.txtpwd).text.toString())
        waitFor { prefs.contains("publicip") }
        assertEquals("1.0.2", activity.apiVersion)
        // httpUri is the part of BackEnd's domain value before the #.
        assertEquals("https://m.portal.example/", activity.httpUri)
        assertEquals("127.0.0.1", prefs.getString("publicip", ""))
    }

    @Test
    fun logInSavesCredentialsAndOpensPortalWithToken() {
        signUp("alice", "secret1")
        val activity = open()
        activity.logIn("alice", "secret1")

        val intent = startedFrom(activity)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("alice", prefs.getString("username", ""))
        assertEquals("secret1", prefs.getString("password", ""))
        assertEquals("1", intent.getStringExtra("userid"))
        assertEquals("https://m.portal.example/", intent.getStringExtra("httpUri"))
        // The new-tab hosts reach the portal joined by ##.
        assertEquals("live.partner.example##chat.partner.example", intent.getStringExtra("newtab"))
        // The keys extra decrypts with BackEnd's private key into fields joined by **. The last
        // field is the user id, which is 1 for alice because she is the only account.
        val token = BackEnd.decrypt(intent.getStringExtra("keys")!!).split("**")
        assertEquals(listOf("1", "alice", "secret1", activity.pubIP, "android", intent.getStringExtra("sessid"), "1"), token)
        assertTrue(activity.isFinishing)
        // Every address was recorded through CONNECT, so the app used HTTPS for every host, the IP
        // lookup included.
        assertTrue(BackEnd.served.all { it.startsWith("https://") })
    }

    @Test
    fun loginProblemsShowTheirMessages() {
        signUp("alice", "secret1")
        val activity = open()

        // Empty fields are refused before any request is sent, so the dialog is already there
        // without waiting.
        activity.logIn("", "")
        assertEquals("Data empty", dialogText(R.id.tvTitle))

        activity.logIn("alice", "wrong")
        // BackEnd answers -2 for a wrong password; that needs a network round trip, hence the
        // wait.
        waitFor { dialogText(R.id.tvContent) == "Username and password do not match" }

        // Offline, the login is refused at once and no request is sent.
        setOnline(false)
        activity.logIn("alice", "secret1")
        assertEquals("No internet connection", dialogText(R.id.tvTitle))

        //an error page in place of the app info or of the login's answer
        setOnline(true)
        val other = open()
        BackEnd.errorPage = "<html>502 Bad Gateway</html>"
        // This second screen's app info request gets the error page; the test only needs the
        // screen to survive it.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        other.logIn("alice", "secret1")
        // The count is 2: the wrong-password attempt above plus this one, because the empty and
        // offline attempts sent nothing.
        waitForAnswer("login_submitter", 2)
        // An error page in place of the login answer leaves the screen open instead of moving to
        // the portal.
        assertFalse(other.isFinishing)
    }

    @Test
    fun anotherVersionShowsInstallDialogOnLoginAndRegister() {
        // Restarting makes the back end report 1.0.3 instead of the 1.0.2 the other tests use, so
        // login shows the install dialog instead.
        BackEnd.start("1.0.3")
        val activity = open()

        activity.logIn("alice", "secret1")
        waitFor { dialogText(R.id.btnInstall) != null }
        clickInDialog(R.id.btnInstall)
        // The Install button opens BackEnd's download link with an outside viewer.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(BackEnd.ANDROID_LINK, install.dataString)

        // Clearing the recorded dialogs makes dialogText wait for the dialog that the Register
        // button shows.
        ShadowDialog.reset()
        activity.findViewById<TextView>(R.id.btnRegister).performClick()
        waitFor { dialogText(R.id.btnInstall) != null }
        // The register path is stopped by the same dialog, so no screen starts.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun registerAfterAnOfflineStartOpensRegisterActivity() {
        // The screen opens offline, so it gets no app info then; the register intent still carries
        // the portal address, hosts and IP, so they are fetched after the connection returns.
        setOnline(false)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        setOnline(true)
        activity.findViewById<TextView>(R.id.btnRegister).performClick()

        val started = startedFrom(activity)
        assertEquals(RegisterActivity::class.java.name, started.component!!.className)
        assertEquals("https://m.portal.example/", started.getStringExtra("httpUri"))
        assertEquals("live.partner.example##chat.partner.example", started.getStringExtra("newtab"))
        assertEquals(activity.pubIP, started.getStringExtra("pubIP"))
    }

    @Test
    fun flagsRelabelAtOnceDimTheChosenFlagAndChooseThePortalLanguage() {
        signUp("alice", "secret1")
        val activity = open()
        // These are the Login and Register labels and the two field hints, which a flag tap
        // rewrites in place.
        fun labels() = listOf(activity.findViewById<TextView>(R.id.tvProgressbar).text, activity.findViewById<TextView>(R.id.btnRegister).text,
            activity.findViewById<EditText>(R.id.txtusername).hint, activity.findViewById<EditText>(R.id.txtpwd).hint).map { it.toString() }
        val thai = activity.findViewById<View>(R.id.ivFlagTh)
        val indonesian = activity.findViewById<View>(R.id.ivFlagId)

        thai.performClick()
        assertEquals(listOf("เข้าสู่ระบบ", "สมัครสมาชิก", "ชื่อผู้ใช้", "รหัสผ่าน"), labels())
        // The chosen flag is dimmed to half opacity, and the flag chosen before it goes back to
        // full.
        assertEquals(0.5f, thai.alpha)
        indonesian.performClick()
        assertEquals(listOf("Masuk", "Daftar", "Nama pengguna", "Kata sandi"), labels())
        assertEquals(listOf(0.5f, 1f), listOf(indonesian.alpha, thai.alpha))

        // The flag choice carries over to the portal: MainActivity's strings are Indonesian. For
        // Indonesian, the page comes from the second domain in the app info, with lang=id.
        activity.logIn("alice", "secret1")
        val portal = Robolectric.buildActivity(MainActivity::class.java, startedFrom(activity)).setup().get()
        assertEquals("Beranda", portal.getString(R.string.Home))
        assertTrue(shadowOf(portal.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://m.portal-alt.example/index.php?lang=id&"))
    }
}
