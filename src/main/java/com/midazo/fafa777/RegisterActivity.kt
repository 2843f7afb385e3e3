/*
 * Runs the sign-up screen: it collects account, bank, contact and currency fields, checks them
 * locally against a four-digit code shown on a button, then posts them to the signup endpoint
 * through one shared Volley queue. A signup reply of "1" chains straight into a login request with
 * the same credentials. A login reply of "1" RSA-encrypts a "**"-joined credential string into a
 * token and opens MainActivity with it. The currency list is fetched on start and retried once
 * after 4 seconds. The fields curId and rndCode carry the chosen currency and the shown code from
 * the UI callbacks into validation. attachBaseContext must run before any dialog so that langs is
 * set.
 */
package com.midazo.fafa777

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.graphics.drawable.ColorDrawable

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.midazo.fafa777.adapter.CustomAdapter
import com.midazo.fafa777.adapter.MyPreference
import com.midazo.fafa777.adapter.UserModel
import com.midazo.fafa777.adapter.WrapperLanguage

import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.alert_dialog_internet.view.*

import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {
    /**
     * Click counter for the register button; the form is processed only when the increment makes
     * it exactly 1, and it is reset to 0 after processing or by a 2-second delayed task.
     */
    var countClick = 0
    /**
     * Set in attachBaseContext, which Android calls before onCreate, so it is ready before any
     * view code reads it.
     */
    lateinit var myPreference: MyPreference
    /**
     * Created in onCreate and shared by all three requests; onDestroy stops it, so requests must
     * only be added between those two callbacks.
     */
    lateinit var que: RequestQueue
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"
    /**
     * Language code used to re-wrap the context for dialog strings; a stored "in" is turned into
     * "id" here, while other values are copied as they are.
     */
    var langs = ""
    /**
     * Four-digit code currently shown on btnshowcode; validation compares the typed code with it,
     * and every generateCaptcha call replaces it.
     */
    var rndCode = ""
    /**
     * Stays "0" until the currency spinner reports a selection, and registerValidate rejects "0",
     * so registration is blocked until currencies have loaded.
     */
    var curId = "0"
    var bank_id = "0"
    /**
     * Taken from the launching intent and forwarded unchanged to MainActivity along with newtab.
     */
    var httpUri = ""
    var newtab = ""
    var phcodeId = "0"



    /**
     * Hides the soft keyboard only when a view has focus, but always sets the window's soft input
     * mode to hidden so it does not reopen on its own.
     */
    private fun AppCompatActivity.hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Stopping the queue here means pending listeners no longer deliver results to a destroyed
     * activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        que.stop()
    }

    /**
     * Every finish, including Back and the hand-off to MainActivity, gets the left-to-right slide
     * unless a later overridePendingTransition call replaces it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView and again on later taps and dialog cancels, so the system
        // bars stay hidden.
        setFullScreen()
        setContentView(R.layout.activity_register)
        // The queue must exist before loadCurrency, which adds a request to it on the next line.
        que = Volley.newRequestQueue(this)

        // The currency list is requested only when ConnectionDetector.isConnected is true at
        // start; the delayed task below gives it one more chance.
        val cd = ConnectionDetector()
        if (cd.isConnected(this)) {
            loadCurrency()
        }

        // Tapping empty form space restores full screen and closes the keyboard.
        lnRegisterForm.setOnClickListener {
            setFullScreen()
            hideKeyboard()
        }

        // Back opens LoginActivity explicitly instead of just returning, and finish() closes this
        // screen.
        btnBack.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        // A code is shown at once, so there is always an rndCode to compare against before the
        // first submit.
        generateCaptcha()

        btnshowcode.setOnClickListener {
            generateCaptcha()
        }

        // Kotlin's toString on a null String? yields the text "null", so a missing extra is sent
        // as that literal rather than failing.
        val pubIP = intent.getStringExtra("pubIP").toString()
        httpUri = intent.getStringExtra("httpUri").toString()
        newtab = intent.getStringExtra("newtab").toString()

        // The progress bar is shown on every tap and hidden by a delayed task 2 seconds later, no
        // matter how the request ends.
        btnRegisterProgress.setOnClickListener {
            proRegister.visibility = View.VISIBLE
            // Only a tap that brings the counter to exactly 1 reads and submits the form; any
            // other count just schedules a reset to 0 after 2 seconds.
            countClick++
            if (countClick == 1) {
                val username = txtaccname.text.toString()
                val password = txtpwd.text.toString()
                val conpwd = txtconpwd.text.toString()
                val code = txtconcode.text.toString()
                val showcode = rndCode
                val currencyid = curId
                val bankacc = txtBankAcc.text.toString()
                val email = txtEmail.text.toString()
                val tel = txtPhoneNum.text.toString()
                // Validation shows its own dialog and moves focus on the first failing field, so
                // nothing is sent unless it returns true.
                val isValidate = registerValidate(username, password, conpwd, code, showcode, currencyid, bankacc, email, tel)
                if (isValidate) {
                    registerRequest(
                        this,
                        username,
                        password,
                        currencyid,
                        code,
                        pubIP,
                        bankacc,
                        email,
                        tel
                    )
                    // Called right after the request is queued, not after its reply; the code that
                    // was sent is the one that was validated, and the new code is for the next
                    // attempt.
                    generateCaptcha()
                }
                countClick = 0
            } else {
                Handler().postDelayed({
                    countClick = 0
                }, 2000)
            }

            Handler().postDelayed({ proRegister.visibility = View.GONE }, 2000)
        }

        // Retry loading the currency list if it has not arrived yet
        Handler().postDelayed({
            // curId is still "0" only if no spinner selection has happened, meaning the first
            // currency request failed or has not yet filled the spinner.
            if (curId == "0") {
                if (cd.isConnected(this)) {
                    loadCurrency()
                }
            }
        }, 4000)



    }


    /**
     * Posts the signup form; the reply is read as JSON with a string "code", where "1" moves on to
     * loginRequest and every other value goes to showMessageRegister.
     */
    private fun registerRequest(
        context: Context,
        usernames: String,
        passwords: String,
        currencyids: String,
        captchas: String,
        ips: String,
        bankacc: String,
        email: String,
        tel: String
    ) {
        val url = "https://api.service.example/index.php?page=signup_submitter"
        // Runs on the main thread when Volley delivers the reply, so it may touch views and start
        // activities directly.
        val listener = Response.Listener<String> { response ->
            if (response != null) {
                // A body that is not JSON is dropped without any dialog; the code field itself is
                // read with getString and must be present.
                val obj = try { JSONObject(response) } catch (e: JSONException) { return@Listener }
                val code = obj.getString("code")
                if (code == "1") {
                    // A new account is logged in at once with the same username, password and IP
                    // text.
                    loginRequest(this, usernames, passwords, ips)
                } else {
                    showMessageRegister(code)
                }
            }
        }
        // Network errors are only logged, so the user sees no dialog; only the 2-second progress
        // timeout ends the visible wait.
        val errorListener = Response.ErrorListener { error -> Log.d("888", error.message.toString()) }
        val postRequest = object :
            StringRequest(Method.POST, url, listener, errorListener) {
            // Volley calls this when building the POST body, so GlobalVariable is read at send
            // time rather than when the request is created.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                // The ip field gets the source tag appended; an ip "A" with fromWhere "B" is sent
                // as "A - B".
                val IPs = ips+" - "+gApp.fromWhere
                val frm = gApp.fromWhere
                params["web_id"] = webid
                params["useracc"] = usernames
                params["password"] = passwords
                params["currency"] = currencyids
                params["captcha"] = captchas
                params["ip"] = IPs
                params["from"] = frm
                params["bankaccount"] = bankacc
                params["email"] = email
                params["tel"] = tel
                return params
            }
        }
        // Adding to the queue starts the request without blocking; the result comes back only
        // through the listeners above.
        que.add(postRequest)
    }



    /**
     * Posts username and password to the login endpoint, parses the reply with Gson into
     * UserEntity.MineUserInfo, and on code "1" builds the encrypted token and switches to
     * MainActivity.
     */
    fun loginRequest(context: Context, username: String, password: String, pip: String) {

        val url = "https://api.service.example/index.php?page=login_submitter"
        val listener = Response.Listener<String> { response ->
            if (response != null) {
                val gson = Gson()
                // Malformed JSON and a null Gson result both end the listener quietly, with no
                // dialog shown.
                val myjson = try { gson.fromJson(response, UserEntity.MineUserInfo::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                val code = myjson.code
                if (code == "1") {
                    val gApp = GlobalVariable()
                    val webids = gApp.gweb_id
                    val froms = gApp.fromWhere
                    val mysess = myjson.data.session_id
                    val userids = myjson.data.user_id
                    // Credentials are written before encryption, so they are saved even if
                    // building the token fails below.
                    savePreferences(username, password)
                    // Seven fields joined with "**"; for example web id "w", user "u", password
                    // "p", ip "i", source "f", session "s" and user id "7" give
                    // "w**u**p**i**f**s**7".
                    val plainText =
                        "$webids**$username**$password**$pip**$froms**$mysess**$userids"
                    try {
                        // With RSA/ECB/PKCS1Padding the UTF-8 plaintext must be at most the key
                        // size in bytes minus 11; for a 2048-bit key that is 245 bytes and the
                        // output is 256 bytes, or 344 Base64 characters ending in "==", which the
                        // next step turns into "--".
                        val encryptString = encrypt(plainText, gApp.pubKey)
                        // Make the Base64 output safe to pass along as a URL value
                        val token = encryptString.replace("+", ".").replace("/", "_").replace("=", "-")
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("userid", userids)
                        intent.putExtra("sessid", mysess)
                        intent.putExtra("keys", token)
                        intent.putExtra("httpUri", httpUri)
                        intent.putExtra("newtab", newtab)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        // The counter is reset so that the button works again if this screen comes
                        // back.
                        countClick = 0

                    } catch (err: Exception) {
                        // Any key or cipher failure is only logged; the user stays on this screen
                        // with no message.
                        Log.d("888key", err.message.toString())
                    }
                } else {
                    // Non-success login codes share the login message table, which also
                    // regenerates the shown code.
                    showMessageLogin(code)
                }
            }
        }
        val errorListener = Response.ErrorListener { error -> Log.d("888", error.message.toString()) }
        val postRequest = object : StringRequest(Method.POST, url, listener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                val IPs = pip+" - "+gApp.fromWhere
                val frm = gApp.fromWhere
                params["username"] = username
                params["password"] = password
                params["web_id"] = webid
                params["IP"] = IPs
                params["from"] = frm
                return params
            }
        }
        que.add(postRequest)
    }



    /**
     * Checks run in a fixed order and stop at the first failure, which picks both the message and
     * the focused field; the password match and code match run only after every field has passed
     * the emptiness checks.
     */
    private fun registerValidate(
        username: String,
        password: String,
        conpwd: String,
        code: String,
        showcode: String,
        currencyid: String,
        bankacc: String,
        email: String,
        tel: String
    ): Boolean {
        // Strings come from a context re-wrapped with langs, so dialogs follow the stored app
        // language rather than the device locale.
        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources

        val cd = ConnectionDetector()
        // With no connection the fields are not checked at all; a single no-internet dialog is
        // shown and false is returned.
        if (cd.isConnected(this)) {
            if (username.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.please_enter_data_username)
                alertDialog(title, content)
                txtaccname.requestFocus()
                return false
            }

            if (password.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.please_enter_data_password)
                alertDialog(title, content)
                txtpwd.requestFocus()
                return false
            }

            if (conpwd.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.please_enter_data_confirm_password)
                alertDialog(title, content)
                txtconpwd.requestFocus()
                return false
            }

            if (bankacc.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Bank_account_unavailable)
                alertDialog(title, content)
                txtBankAcc.requestFocus()
                return false
            }

            // The currency check focuses no field because the currency comes from the spinner, not
            // a text box.
            if (currencyid == "0") {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.please_enter_data_currency)
                alertDialog(title, content)
                return false
            }

            if (email.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Please_enter_your_valid_email)
                alertDialog(title, content)
                txtEmail.requestFocus()
                return false
            }

            if (tel.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Please_enter_your_valid_phone_number)
                alertDialog(title, content)
                txtPhoneNum.requestFocus()
                return false
            }

            if (code.isEmpty()) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.please_enter_data_verify_code_empty)
                alertDialog(title, content)
                txtconcode.requestFocus()
                return false
            }

            // Compared only after both password boxes are known to be non-empty, so this catches
            // real mismatches.
            if (password != conpwd && password != "") {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.your_password_not_match)
                alertDialog(title, content)
                txtconpwd.requestFocus()
                return false
            }

            // Exact string match with the four digits shown, so "0427" typed as "427" fails.
            if (code != showcode) {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.your_code_not_match)
                alertDialog(title, content)
                txtconcode.requestFocus()
                return false
            }
        } else {
            // Login code "1" maps to the no-internet dialog in showMessageLogin; a server reply of
            // "1" never reaches that method because it is handled as success first.
            showMessageLogin("1")
            return false
        }

        return true
    }



    /**
     * Builds four independent digits 0–9 as text, keeping leading zeros; for example 0, 4, 2, 7
     * give "0427", which is stored and shown on the button.
     */
    private fun generateCaptcha() {
        rndCode = ""
        val rnd1 = (0..9).random().toString()
        val rnd2 = (0..9).random().toString()
        val rnd3 = (0..9).random().toString()
        val rnd4 = (0..9).random().toString()
        rndCode = "$rnd1$rnd2$rnd3$rnd4"
        btnshowcode.text = rndCode
    }




    /**
     * Android calls this before onCreate; it reads the saved language once and wraps the base
     * context so the whole activity's resources use it, and lang!! throws if no language is
     * stored.
     */
    override fun attachBaseContext(newBase: Context) {
        myPreference = MyPreference(newBase)
        val lang = myPreference.language
        // Only langs gets the "in" to "id" change; the base context below is wrapped with the
        // stored value unchanged.
        if (lang == "in") {
            langs = "id"
        } else {
            langs = lang.toString()
        }
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))
    }



    /**
     * Maps a login reply code to a localized title and message, shows them, and then always
     * replaces the shown code, since the typed one can no longer be reused.
     */
    fun showMessageLogin(msg: String) {
        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources

        // Codes are compared as strings, so "01" or a number sent as " 1" falls into the else
        // branch with the fixed text.
        when (msg) {
            "0" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Failed_to_Login)
                alertDialog(title, content)

            }
            "1" -> {
                val title = resour.getString(R.string.No_internet_connection)
                val content = resour.getString(R.string.Please_turn_on_your_internet)
                alertDialog(title, content)

            }
            "2" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Please_input_again)
                alertDialog(title, content)

            }
            "3" -> {
                val title = resour.getString(R.string.Data_empty)
                val content = resour.getString(R.string.Please_input_your_data)
                alertDialog(title, content)

            }
            "-1" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Username_or_password_malformed_input)
                alertDialog(title, content)

            }
            "-2" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Username_and_password_not_match)
                alertDialog(title, content)

            }
            "-3" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Empty_some_data_requirement)
                alertDialog(title, content)

            }
            "-4" -> {
                val title = resour.getString(R.string.Please_waiting)
                val content = resour.getString(R.string.Loginmany)
                alertDialog(title, content)

            }
            "-5" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Captcha_not_match)
                alertDialog(title, content)

            }
            "-22" -> {
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.User_suspended)
                alertDialog(title, content)

            }
            else -> alertDialog("Defualt!", "Defualt")

        }
        // Runs after every branch, including the else branch.
        generateCaptcha()

    }



    /**
     * Maps a signup reply code to a localized warning; codes with no entry, such as "-8", fall to
     * the fixed else text, and the shown code is renewed afterwards in every case.
     */
    fun showMessageRegister(msg: String) {
        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources

        when (msg) {
            "-1" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.User_names_containing_special_symbols)
                alertDialog(title, content)

            }
            "-2" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Bank_account_unavailable)
                alertDialog(title, content)

            }
            "-3" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Incorrect_information)
                alertDialog(title, content)

            }
            "-4" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Username_has_been_used)
                alertDialog(title, content)

            }
            "-5" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Bank_account_number_has_been_used)
                alertDialog(title, content)

            }
            "-6" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Phone_number_has_been_used)
                alertDialog(title, content)

            }
            "-7" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Field_referral_cannot_empty)
                alertDialog(title, content)

            }
            "-9" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Full_name_has_been_used)
                alertDialog(title, content)

            }
            "-10" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Bank_account_name_has_been_used)
                alertDialog(title, content)

            }
            "-11" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Email_has_been_used)
                alertDialog(title, content)

            }
            "-12" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Invalid_phone_number)
                alertDialog(title, content)

            }
            "-13" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Invalid_verification_code)
                alertDialog(title, content)

            }
            "-20" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Line_can_only_contain_alphanumeric)
                alertDialog(title, content)

            }
            "-30" -> {
                val title = resour.getString(R.string.Warnning)
                val content = resour.getString(R.string.Invalid_contact_number)
                alertDialog(title, content)
            }
            else -> alertDialog("Defualt!", "Defualt")

        }
        generateCaptcha()

    }



    /**
     * Inflates the shared alert layout and shows it before filling the title and text; the views
     * are already inflated, so setting text after show() still updates what is on screen.
     */
    private fun alertDialog(title: String, content: String) {
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDView)
        val mAlertDialog = mBuilder.show()
        mDView.tvTitle.text = title
        mDView.tvContent.text = content

        // setLayout takes pixels, so the dialog is 700 by 600 px no matter the screen density; the
        // transparent background lets the layout's own shape show.
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // dismiss() does not fire the cancel listener, so closing with this button leaves the
        // full-screen flags as they are.
        mDView.btnCloseInternet.setOnClickListener {
            mAlertDialog.dismiss()

        }
        // This button dismisses and then re-applies full screen itself, because dismiss skips the
        // cancel listener below.
        mDView.btnCancel.setOnClickListener {

            mAlertDialog.dismiss()
            setFullScreen()

        }
        // Fires on Back or an outside tap, which cancel the dialog instead of dismissing it.
        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }
    }



    /**
     * Posts the web id, keeps entries whose type is "2", removes duplicate names, and fills the
     * currency spinner; the spinner's selection callback is the only writer of curId.
     */
    private fun loadCurrency() {

        // Captured by the selection listener, so a position maps back to the id of the entry kept
        // at that index.
        val list = ArrayList<UserModel>()
        val url = "https://api.service.example/index.php?page=get_bankinfo"
        val listener = Response.Listener<String> { response ->
            if (response != null) {
                val root = try { JSONObject(response) } catch (e: JSONException) { return@Listener }
                val code = root.getString("code")
                val data = root.getJSONArray("data")
                val lists = ArrayList<UserModel>()
                // data is read before code is checked, so a reply without a data array throws even
                // when code is not "1".
                if (code == "1") {
                    for (i in 0 until data.length()) {
                        val item = data.getJSONObject(i)
                        val cur_id = item.getString("currency")
                        val cur_name = item.getString("currency_name")
                        val type = item.getString("type")
                        // Entries with any other type value are skipped and never shown.
                        if (type == "2") {
                            lists.add(UserModel(cur_id, cur_name))
                        }

                    }

                    // The first entry with a given name wins; with two "THB" entries of ids "1"
                    // and "5", only id "1" is offered.
                    for (i in 0 until lists.size) {
                        if (!contains(list, lists[i].name)) {
                            list.add(UserModel(lists[i].id, lists[i].name))
                        }
                    }
                    // A fresh adapter and listener replace any earlier ones, so the delayed retry
                    // rebuilds the spinner from scratch.
                    val adapter = CustomAdapter(this@RegisterActivity, list)
                    spnCurrency.adapter = adapter
                    spnCurrency.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Android usually reports the first item when the adapter is set, so
                            // curId leaves "0" as soon as a non-empty list loads.
                            curId = list[position].id
                        }
                    }

                }
            } else {
                Log.d("88888", "Data Empty!")
            }

        }
        // Failures are only logged; the delayed check in onCreate is the single retry.
        val errorListener = Response.ErrorListener { error -> Log.d("88888", error.message.toString()) }
        val postRequest = object : StringRequest(Method.POST, url, listener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                params["web_id"] = webid
                return params
            }
        }
        que.add(postRequest)

    }



    /**
     * Linear, case-sensitive scan by name; an empty list returns false.
     */
    fun contains(list: ArrayList<UserModel>, names: String): Boolean {
        for (item in list) {
            if (item.name == names) {
                return true
            }
        }
        return false
    }



    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Parses the Base64 public key, encrypts the UTF-8 bytes of message in one block, and returns
     * Base64 text; it throws instead of returning on a bad key or an oversized message.
     */
    fun encrypt(message: String, key: String): String {
        val pubKey = toPublickey(key)
        // A new Cipher is made on every call, so no cipher state is shared between calls.
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val encryptedBytes = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))
        // Base64.DEFAULT inserts line breaks in long output; only the caller's three character
        // swaps are applied afterwards.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }

    /**
     * Expects the key as Base64 of an X.509 SubjectPublicKeyInfo encoding and turns it into an RSA
     * PublicKey through KeyFactory.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(keyText: String): PublicKey {
        // Base64.decode throws IllegalArgumentException on bad input, which is not among the
        // declared exceptions but is still caught by loginRequest's catch of Exception.
        val keyBytes = Base64.decode(keyText, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(spec)
    }



    /**
     * Writes both values with apply(), which commits to disk in the background and returns at
     * once.
     */
    fun savePreferences(username: String, password: String) {
        // Uses the preferences file named after LoginActivity's simple name, "LoginActivity", so
        // both screens share the same stored values.
        val pref = getSharedPreferences(LoginActivity::class.java.simpleName, Context.MODE_PRIVATE)
        val edit = pref.edit()
        edit.putString("username", username)
        edit.putString("password", password)
        edit.apply()
    }



    /**
     * Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them only briefly,
     * and the layout flags keep content sized as if the bars were absent.
     */
    private fun setFullScreen() {
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }



}
