/*
 * Holds Robolectric tests of the sign-up screen against BackEnd. The screen opens with the extras
 * the login screen passes, and each test waits until the currency list has loaded. fill types a
 * full form, using the shown captcha code unless another is given, and presses the sign-up button.
 * The tests check the currency list, the captcha, the form messages, offline use and a sign-up
 * that opens the portal and saves the login. They also check a username that is already taken and
 * the back button.
 */
package com.midazo.fafa777

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BackEnd

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    @Before
    fun startBackEnd() = BackEnd.start()

    @After
    fun stopBackEnd() = BackEnd.stop()

    //opened as the login screen's Register button opens it, with the currency list loaded
    private fun open(): RegisterActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), RegisterActivity::class.java)
            .putExtra("pubIP", "127.0.0.1").putExtra("httpUri", "https://m.portal.example/").putExtra("newtab", "live.partner.example")
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        // curId stays 0 until the bank list has come in and a currency has been chosen.
        waitFor { activity.curId != "0" }
        return activity
    }

    private fun RegisterActivity.fill(name: String, password: String, confirm: String = password, code: String = rndCode) {
        mapOf(R.id.txtaccname to name, R.id.txtpwd to password, R.id.txtconpwd to confirm, R.id.txtBankAcc to "1234567",
            R.id.txtEmail to "$name@mail.example", R.id.txtPhoneNum to "0812345678", R.id.txtconcode to code)
            .forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<android.view.View>(R.id.btnRegisterProgress).performClick()
    }

    @Test
    fun currencyListHasEachTypeTwoNameOnce() {
        val activity = open()
        val spinner = activity.findViewById<Spinner>(R.id.spnCurrency)

        // BackEnd's table has five rows. Only type 2 rows are listed, in table order, and USD
        // appears once although it has two rows.
        assertEquals(listOf("USD", "THB", "KHR"), (0 until spinner.count).map { spinner.adapter.getItem(it) })
        spinner.setSelection(2)
        // Index 2 is KHR, whose currency id in the table is 5.
        waitFor { activity.curId == "5" }
    }

    @Test
    fun captchaShowsFourDigitsAndRenewsOnTap() {
        val activity = open()
        val captcha = activity.findViewById<TextView>(R.id.btnshowcode)

        // Each tap draws a new code. Five taps must give more than one distinct code, which still
        // allows some repeats.
        val codes = (1..5).map { captcha.performClick(); captcha.text.toString() }
        assertTrue(codes.all { it.matches(Regex("\\d{4}")) })
        assertTrue(codes.toSet().size > 1)
        // The shown code is the one the form is checked against.
        assertEquals(activity.rndCode, codes.last())
    }

    @Test
    fun formChecksAndOfflineShowTheirMessagesAndSendNothing() {
        val activity = open()

        // Each of the next checks fails before any request is sent: an empty username, a
        // confirmation that differs, and a code that is not the captcha.
        activity.fill("", "secret1")
        assertEquals("Please enter a username", dialogText(R.id.tvContent))
        activity.fill("bob", "secret1", confirm = "secret2")
        assertEquals("Your passwords do not match", dialogText(R.id.tvContent))
        activity.fill("bob", "secret1", code = "x")
        assertEquals("Your code does not match", dialogText(R.id.tvContent))
        // Offline, even a complete form is refused, and BackEnd never sees a signup_submitter
        // request.
        setOnline(false)
        activity.fill("bob", "secret1")
        assertEquals("No internet connection", dialogText(R.id.tvTitle))
        assertTrue(BackEnd.served.none { it.contains("signup_submitter") })
    }

    @Test
    fun signUpLogsInAndLoginScreenShowsTheNewAccount() {
        val activity = open()
        //an error page in place of the currency list or of the sign-up's answer
        BackEnd.errorPage = "<html>502 Bad Gateway</html>"
        // This second screen's currency request gets the error page; it only has to survive it.
        Robolectric.buildActivity(RegisterActivity::class.java, activity.intent).setup()
        activity.fill("bob", "secret1")
        // The first sign-up answer is the error page, and the test then retries on the same
        // screen.
        waitForAnswer("signup_submitter")
        BackEnd.errorPage = null

        // The error attempt created no account, so this sign-up succeeds and bob becomes user 1.
        activity.fill("bob", "secret1")

        val started = startedFrom(activity)
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("https://m.portal.example/", started.getStringExtra("httpUri"))
        assertEquals("live.partner.example", started.getStringExtra("newtab"))
        val token = BackEnd.decrypt(started.getStringExtra("keys")!!).split("**")
        // The token holds 1, the name, the password, the pubIP passed in and android. The session
        // and user ids follow, from the login that comes after the sign-up, because BackEnd's
        // sign-up answer holds only a code.
        assertEquals(listOf("1", "bob", "secret1", "127.0.0.1", "android", started.getStringExtra("sessid"), started.getStringExtra("userid")), token)

        // A new login screen shows bob's credentials, so the sign-up saved them where the login
        // screen reads them.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("bob", login.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("secret1", login.findViewById<EditText>(R.id.txtpwd).text.toString())

        // Signing up bob again gets -4 from BackEnd, shown as "Username has been used".
        open().fill("bob", "secret1")
        waitFor { dialogText(R.id.tvContent) == "Username has been used" }
        // Every request in this test went over HTTPS.
        assertTrue(BackEnd.served.all { it.startsWith("https://") })
    }

    @Test
    fun backReturnsToLoginScreen() {
        val activity = open()
        activity.findViewById<TextView>(R.id.btnBack).performClick()

        // Back opens the login screen and finishes this one.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
