/*
 * Runs the login screen: it restores saved credentials, relabels the UI in a chosen language and
 * checks a server-reported app version before letting the user log in or register. onCreate calls
 * loadAppInfo in mode 3 and getPublicIp, which fill apiVersion, androidlink, newtab,
 * domains/httpUri and the stored public IP. Later button taps compare appVersion with apiVersion
 * and either call loadAppInfo again (mode 1 then login, mode 2 then register) or go on directly.
 * login checks input and calls loginRequest, whose success handler saves the credentials,
 * RSA-encrypts a '**'-joined record into a token and starts MainActivity. Errors and server codes
 * become localized dialogs through showMessage and alertDialog, which also resets the countClick
 * tap guard.
 */
package com.midazo.fafa777

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.midazo.fafa777.adapter.MyPreference
import com.midazo.fafa777.adapter.WrapperLanguage

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.alert_dialog_internet.view.*
import kotlinx.android.synthetic.main.alert_install.view.*

import org.json.JSONArray
import org.json.JSONObject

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

/**
 * Shared mutable fields carry state between the button listeners and the asynchronous Volley
 * callbacks. All of them are read and written on the main thread, because Volley delivers its
 * responses there.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Tap guard for the login button: only the tap that raises it to 1 starts a login. It returns
     * to 0 after a shown dialog, after a successful login, or 2 s after an extra tap.
     */
    var countClick = 0
    /**
     * Set to 1 when a tap happens offline, so the next online tap reloads app info before going
     * on, then it is cleared back to 0.
     */
    var wasOffline = 0

    lateinit var myPreference: MyPreference
    lateinit var que: RequestQueue

    /**
     * Used by toPublickey and encrypt: the key factory algorithm and the cipher transformation for
     * RSA with PKCS#1 v1.5 padding.
     */
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"

    /**
     * Public IP sent with the login and embedded in the token; filled from preferences in
     * onCreate.
     */
    var pubIP = ""
    /**
     * Base address handed to the next screen; picked from domains by language, index 1 for "in"
     * and index 0 otherwise.
     */
    var httpUri = ""
    /**
     * Two addresses joined by '#'; replaced by the server's "domain" value once app info loads.
     */
    var domains = "https://m.portal.example/#https://m.portal-alt.example/"
    /**
     * Server "new_tab" entries joined with "##", passed on to the register and main screens.
     */
    var newtab = ""


    /**
     * apiVersion comes from the server; appVersion is set in onCreate. They are compared after
     * trimming, and any difference shows the install dialog.
     */
    var apiVersion = ""
    var androidlink = ""
    var appVersion = ""

    //hide the keyboard when click out of textfield
    private fun AppCompatActivity.hideKeyboard() {
        // Only a focused view has a window token to close the keyboard against; the soft-input
        // mode then keeps it hidden.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature inside hideStatusBar must run before setContentView, or Android
        // throws.
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_login)
        // One queue serves every request on this screen and is stopped in onDestroy.
        que = Volley.newRequestQueue(this)

        // Also used later by both button listeners through closure.
        val cd = ConnectionDetector()

        //restore the saved credentials from shared preferences
        val pref = getPreferences(Context.MODE_PRIVATE)
        // Credentials written by savePreferences after a successful login; both keys default to an
        // empty string.
        var name = pref.getString("username","")
        var pwd = pref.getString("password","")
        txtusername.setText(name.toString())
        txtpwd.setText(pwd.toString())

        //hide keyboard when touch outside textfield
        linear_login.setOnClickListener {
            // Tapping the background closes the keyboard and re-applies immersive mode, because
            // the keyboard brings the system bars back.
            hideKeyboard()
            setFullScreen()
        }

        //clear the saved credentials when requested by the caller
        if( intent.getStringExtra("hello") == "99"){
                // The stored keys are overwritten with empty strings, so the next restore also
                // yields empty fields.
                clearPreferences()
                txtusername.setText("")
                txtpwd.setText("")
        }

        // The intent is built before the checks, so it carries pubIP, httpUri and newtab as they
        // are at tap time.
        btnRegister.setOnClickListener{
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("pubIP", pubIP)
            intent.putExtra("httpUri",httpUri)
            intent.putExtra("newtab",newtab)

            // Online after an offline tap, or with a version mismatch, loadAppInfo(…, 2) re-checks
            // and opens the register screen only if versions match. Before the first app-info
            // response apiVersion is "", which always counts as a mismatch.
            if (cd.isConnected(this)){

                if (wasOffline == 1 ){
                    loadAppInfo(this,"","",2)
                    wasOffline = 0
                }else{
                    if(appVersion.trim() != apiVersion.trim()){
                        loadAppInfo(this,"","",2)
                    }else{
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }

                }

            }else{
                // Offline, the register screen opens without any version check.
                wasOffline = 1
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

        }
        // The spinner is shown on every tap and hidden 2 s later, whatever the request's outcome.
        btnLoginProgress.setOnClickListener{

            val bar = findViewById<ProgressBar>(R.id.proCircular)
            bar.visibility = View.VISIBLE
            // Example: the first tap sets countClick to 1 and runs the login path. A second tap
            // while it is pending makes it 2, skips the login and schedules a reset to 0 after 2
            // s.
            countClick++

            if(countClick == 1){
                // The fields are read once here, so edits made after the tap don't reach a pending
                // loadAppInfo.
                var strName :String = txtusername.text.toString()
                var strPwd = txtpwd.text.toString()
                if (cd.isConnected(this)){

                    // Both loadAppInfo branches clear countClick right away, since the login
                    // happens later in its callback.
                    if (wasOffline == 1 ){
                        loadAppInfo(this,strName,strPwd,1)
                        wasOffline = 0
                        countClick = 0
                    }else{
                        // When the versions match, login is called directly and countClick stays 1
                        // until a dialog or a successful login clears it.
                        if(appVersion.trim() != apiVersion.trim()){
                            loadAppInfo(this,strName,strPwd,1)
                            countClick = 0
                        }else{
                            login(strName,strPwd)
                        }
                    }

                }else{
                    // Offline, login only shows the no-connection message, because it re-checks
                    // connectivity itself.
                    wasOffline = 1
                    login(strName,strPwd)
                    countClick = 0
                }
            this.setFullScreen()

            }else{
                // Extra taps don't start a login; they only schedule the guard's reset.
                val handler = Handler()
                handler.postDelayed(Runnable { // Do something after 2s = 2000ms
                    countClick = 0
                }, 2000)
            }
            //hide the progress bar after 2s

            val handler = Handler()
            // The view is looked up again inside the delayed runnable.
            handler.postDelayed(Runnable { // Do something after 2s = 2000ms

                val bar = findViewById<ProgressBar>(R.id.proCircular)
                bar.visibility = View.GONE

            }, 2000)


        }

        //Change language real time
        var lang = myPreference.language
        // myPreference is ready here because attachBaseContext runs before onCreate; the stored
        // language must not be null.
        changeLanguageRealtime(lang!!)
        ivFlagId.setOnClickListener {
            changeLanguageRealtime("in")
            // Choosing a flag relabels the screen at once and picks the matching address from
            // domains. Only "in" takes the second entry, so domains must contain a '#'.
            val strs = domains.split("#")
            httpUri = strs[1]

        }
        ivFlagEn.setOnClickListener {
            changeLanguageRealtime("en")
            val strs = domains.split("#")
            httpUri = strs[0]

        }
        ivFlagTh.setOnClickListener {
            changeLanguageRealtime("th")
            val strs = domains.split("#")
            httpUri = strs[0]

        }
        ivFlagCn.setOnClickListener {
            changeLanguageRealtime("cn")
            val strs = domains.split("#")
            httpUri = strs[0]

        }
        ivFlagHk.setOnClickListener {
            changeLanguageRealtime("hk")
            val strs = domains.split("#")
            httpUri = strs[0]
        }
        ivFlagKh.setOnClickListener {
            changeLanguageRealtime("kh")
            val strs = domains.split("#")
            httpUri = strs[0]

        }


        // Mode 3 only refreshes versions, link, tabs and domains, with no install prompt or
        // navigation.
        if (cd.isConnected(this)){
            loadAppInfo(this,"","",3)
            getPublicIp()
        }else{
            wasOffline = 1
        }



        val pip = pref.getString("publicip","127.0.0.1")
        pubIP = pip.toString()

        // On a first run, preferences are read again after 3 s, when the IP lookup has usually
        // stored its result; the second default applies if it still hasn't.
        if ( pubIP == "127.0.0.1"){
            val handler = Handler()
            handler.postDelayed(Runnable { // Do something after 3s = 3000ms

                pubIP = pref.getString("publicip","203.0.113.38").toString()

            }, 3000)
        }

        // Version of this build, compared after trimming with the server's android_version.
        appVersion = "1.0.2"
        tvVersion.setText("v"+appVersion)

    }

    /**
     * Posts web_id and parses the reply twice: Gson checks "code", and JSONObject reads the "data"
     * fields. types: 1 logs in and 2 opens register, both only if versions match; 3 only refreshes
     * state. A null body, bad JSON or a code other than "1" ends silently.
     */
    private fun loadAppInfo(context: Context, username: String, password: String, types: Int) {
        var url = "https://api.backend.example/index.php?page=app_info"

        val postRequest = object : StringRequest(Request.Method.POST, url,
            Response.Listener { response: String? ->
                if (response != null) {

                    // Unparsable JSON yields null, and the elvis return leaves the listener with
                    // no state changed.
                    val myjson = try { Gson().fromJson<UserEntity.DomainInfo>(response,
                        UserEntity.DomainInfo::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                    var code = myjson.code
                    var lang = myPreference.language

                    if(code == "1"){
                        var arrnewtab : JSONArray
                        var jsonObject = JSONObject(response).getJSONObject("data")


                        // getString and getJSONArray throw if a key is missing, and Volley does
                        // not catch that inside the listener.
                        apiVersion = jsonObject.getString("android_version")
                        androidlink = jsonObject.getString("android_link")
                        arrnewtab = jsonObject.getJSONArray("new_tab")

                        val length = arrnewtab.length()

                        // Joins the array with "##": ["a","b","c"] gives "a##b##c". An empty array
                        // leaves the previous newtab unchanged.
                        for (i in 0 until length) {
                            if (i == 0){
                                newtab = arrnewtab.get(i).toString()
                            }else{
                                newtab = newtab+ "##"+arrnewtab.get(i)
                            }

                        }


                        domains = jsonObject.getString("domain")

                        // The saved language picks the address, as the flag taps do: "in" takes
                        // index 1, all others index 0.
                        var strs = domains.split("#")
                        if (lang == "in"){
                            httpUri = strs[1]
                        }else{
                            httpUri = strs[0]
                        }

                        // In modes 1 and 2 a version mismatch shows the install dialog instead of
                        // going on. Example: "1.0.3" from the server against "1.0.2" here opens
                        // it.
                        if(types != 3){
                            if(appVersion.trim() != apiVersion.trim()){
                                alertInstall(androidlink)
                            }else{

                                // Mode 2 builds a new register intent from the values just
                                // refreshed, not from the one built at tap time.
                                if(types == 1){
                                    login(username,password)
                                }else{
                                    startActivity(Intent(this, RegisterActivity::class.java).putExtra("pubIP", pubIP).putExtra("httpUri", httpUri).putExtra("newtab", newtab))
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                }

                            }
                        }


                    }

                }
            },
            Response.ErrorListener {
                // Network errors are only logged; no dialog appears and the spinner simply hides
                // after 2 s.
                error -> Log.d("888", error.message.toString())
            }) {
            // The form body holds only the web_id taken from GlobalVariable.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()

                var gApp = GlobalVariable()

                var webid = gApp.gweb_id

                params.put("web_id", webid)

                return params
            }
        }
        que.add(postRequest)
    }

    /**
     * Install prompt: the install button opens the given link through any app that handles
     * ACTION_VIEW and leaves the dialog open. The close button only dismisses it.
     */
    private fun alertInstall(url : String) {
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_install,null)
        //AlertDialog Builder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDView)

        val mAlertDialog = mBuilder.show()
        // The window exists only after show(); the size is in pixels and the transparent
        // background lets the layout's own shape show.
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //button Click
        mDView.btnInstall.setText("Install")
        mDView.btnCloseInstall.setOnClickListener {
            mAlertDialog.dismiss()
        }

        mDView.btnInstall.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
        // Setting this after show() keeps taps outside from closing the prompt.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Builds resources for lang through WrapperLanguage instead of the activity's own, so labels
     * change without recreating the activity. It also saves lang as the stored language.
     */
    private fun changeLanguageRealtime(lang:String) {
            val context = WrapperLanguage.wrap(this@LoginActivity, lang)
            var resour = context.resources

            btnRegister.setText(resour.getString(R.string.Register))

            // The login button is a layout holding its own TextView label, so the text is set on
            // that child.
            val btnLogin = findViewById<View>(R.id.btnLoginProgress)
            val strLogin = btnLogin.findViewById<TextView>(R.id.tvProgressbar)
            strLogin.setText(resour.getString(R.string.Login))

            txtusername.setHint(resour.getString(R.string.Username))
            txtpwd.setHint(resour.getString(R.string.Password))
            myPreference.language = lang

            // The chosen flag is dimmed to 0.5 and the other five are fully opaque. An unknown
            // code leaves every alpha as it was.
            when (lang) {

                "en" ->{
                    ivFlagEn.alpha = 0.5f
                    ivFlagId.alpha = 1f
                    ivFlagTh.alpha = 1f
                    ivFlagCn.alpha = 1f
                    ivFlagHk.alpha = 1f
                    ivFlagKh.alpha = 1f
                }
                "in" ->{
                    ivFlagId.alpha = 0.5f
                    ivFlagEn.alpha = 1f
                    ivFlagTh.alpha = 1f
                    ivFlagCn.alpha = 1f
                    ivFlagHk.alpha = 1f
                    ivFlagKh.alpha = 1f
                }
                "th" ->{
                    ivFlagTh.alpha = 0.5f
                    ivFlagEn.alpha = 1f
                    ivFlagId.alpha = 1f
                    ivFlagCn.alpha = 1f
                    ivFlagHk.alpha = 1f
                    ivFlagKh.alpha = 1f
                }
                "cn" ->{
                    ivFlagCn.alpha = 0.5f
                    ivFlagEn.alpha = 1f
                    ivFlagId.alpha = 1f
                    ivFlagTh.alpha = 1f
                    ivFlagHk.alpha = 1f
                    ivFlagKh.alpha = 1f
                }
                "hk" ->{
                    ivFlagHk.alpha = 0.5f
                    ivFlagEn.alpha = 1f
                    ivFlagId.alpha = 1f
                    ivFlagTh.alpha = 1f
                    ivFlagCn.alpha = 1f
                    ivFlagKh.alpha = 1f
                }
                "kh" ->{
                ivFlagKh.alpha = 0.5f
                ivFlagEn.alpha = 1f
                ivFlagId.alpha = 1f
                ivFlagTh.alpha = 1f
                ivFlagCn.alpha = 1f
                ivFlagHk.alpha = 1f
                }
            }


    }

    /**
     * Runs before onCreate, so this is where myPreference is first set and the stored language
     * wraps the base context. newBase and the stored language must both be non-null.
     */
    override fun attachBaseContext(newBase: Context?) {
        //apply the saved language to the base context
        myPreference = MyPreference(newBase!!)

        var lang = myPreference.language

        super.attachBaseContext(WrapperLanguage.wrap(newBase,lang!!))

    }

    /**
     * Fetches the device's public IP as JSON from a public lookup service and stores its "ip"
     * field under "publicip". pubIP itself is not updated here; onCreate reads it from
     * preferences.
     */
    private fun getPublicIp() {

        var url = "https://api.ipify.org?format=json"

        val postRequest = JsonObjectRequest( Request.Method.GET, url, null,
            Response.Listener { response ->

                var pref = getPreferences(Context.MODE_PRIVATE)
                val edit = pref.edit()
                edit.putString("publicip",response.get("ip").toString())
                edit.apply()

            },
            Response.ErrorListener { err ->
                Log.d("888", err.message.toString())
            })

        que.add(postRequest)

    }


    /**
     * Shows message "1" when offline. Message "3" appears only when both fields are empty; if
     * either field has text, the request is sent.
     */
    private fun login(username:String , password:String){


                val cd = ConnectionDetector()
                    if (cd.isConnected(this)) {
                        if (username.isEmpty() && password.isEmpty()) {
                            showMessage("3")
                        }else{
                            loginRequest(this,username,password)
                            }
                    }else {
                        showMessage("1")
                        }


    }


    /**
     * Turns a result code into a localized dialog. "1" and "3" come from login; the other codes
     * are the server's login reply codes. An unknown code gets a fixed placeholder text.
     */
    fun showMessage(msg: String){
        var lang = myPreference.language

        // Resources are built for the saved language, so dialogs follow the last flag tapped.
        val context = WrapperLanguage.wrap(this@LoginActivity, lang!!)
        var resour = context.resources
        val strCancel = resour.getString(R.string.Cancel)

        when (msg) {

            "0"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Failed_to_Login)

                alertDialog(title,content,strCancel)
            }
            "1"->{
                val title = resour.getString(R.string.No_internet_connection)
                val content = resour.getString(R.string.Please_turn_on_your_internet)

                alertDialog(title,content,strCancel)
            }
            "2"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Please_input_again)

                alertDialog(title,content,strCancel)
            }
            "3"->{
                val title = resour.getString(R.string.Data_empty)
                val content = resour.getString(R.string.Please_input_your_data)

                alertDialog(title,content,strCancel)
            }
            "-1"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Username_or_password_malformed_input)

                alertDialog(title,content,strCancel)
            }
            "-2"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Username_and_password_not_match)

                alertDialog(title,content,strCancel)
            }
            "-3"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Empty_some_data_requirement)

                alertDialog(title,content,strCancel)
            }
            "-4"->{
                val title = resour.getString(R.string.Please_waiting)
                val content = resour.getString(R.string.Loginmany)

                alertDialog(title,content,strCancel)
            }
            "-5"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.Captcha_not_match)

                alertDialog(title,content,strCancel)
            }
            "-22"->{
                val title = resour.getString(R.string.Incorrect)
                val content = resour.getString(R.string.User_suspended)

                alertDialog(title,content,strCancel)
            }
            else -> {
                alertDialog("Defualt!","Defualt",strCancel)
            }
        }

    }


    //custom alert dialog with title, message and cancel button
    private fun alertDialog(title: String, msg: String,strCancel:String) {
        // Shared message dialog whose title, body and cancel label come from showMessage.
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet,null)
        //AlertDialog Builder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDView)

        val mAlertDialog = mBuilder.show()
        // Same sizing as the install prompt: 700×600 pixels on a transparent background.
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        //button Click
        mDView.tvTitle.setText(title)
        mDView.tvContent.setText(msg)
        mDView.btnCancel.setText(strCancel)
        // The close button only dismisses, while cancel and a back-press cancel also re-apply
        // immersive mode.
        mDView.btnCloseInternet.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mDView.btnCancel.setOnClickListener {
            mAlertDialog.dismiss()

            this.setFullScreen()
        }

        mAlertDialog.setOnCancelListener{

            this.setFullScreen()
        }
        // Every shown message re-arms the login button's tap guard.
        countClick = 0
    }



    /**
     * Not calling super keeps Back from closing the screen; it only restores immersive mode.
     */
    override fun onBackPressed() {
                setFullScreen()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's dispatchers, so responses still pending no longer reach their
        // listeners.
        que.stop()
    }


    private fun clearPreferences() {
        val pref = getPreferences(Context.MODE_PRIVATE)
        val editor = pref.edit()
        // Writes empty strings instead of removing the keys; onCreate then restores empty fields.
        editor.putString("username", "")
        editor.putString("password", "")
        editor.apply()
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
     * Encrypts the UTF-8 bytes of message with the Base64 X.509 public key and returns Base64
     * text. PKCS#1 padding caps the input at key bytes minus 11: 245 bytes for a 2048-bit key.
     * Longer input throws, and the caller catches it.
     */
    fun encrypt(message: String, key: String): String {

        val pubKey = toPublickey(key)
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val encrypted = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))
        // With a 2048-bit key the 256-byte result is 344 characters, ending in "==". The DEFAULT
        // flag also inserts line breaks.
        return Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(key: String): PublicKey {

        // Expects a Base64 X.509 SubjectPublicKeyInfo; bad Base64 throws IllegalArgumentException
        // and a bad structure throws InvalidKeySpecException.
        val keyBytes = Base64.decode(key, Base64.DEFAULT)

        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(spec)
    }


    /**
     * Posts the credentials with web_id, the combined IP text and the origin value. Code "1" in
     * the reply saves the credentials and opens MainActivity with a token. Any other code goes to
     * showMessage, and unparsable replies end silently.
     */
    private fun loginRequest(context: Context, username:String, password:String){

                var url = "https://api.backend.example/index.php?page=login_submitter"



                        val postRequest = object : StringRequest( Request.Method.POST, url,
                            Response.Listener { response: String? ->
                                if (response != null) {

                                    val myjson = try { Gson().fromJson<UserEntity.MineUserInfo>(response,
                                        UserEntity.MineUserInfo::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener
                                    var code = myjson.code

                                    // The code is compared as a string; other values such as "-2"
                                    // become dialogs.
                                    if(code == "1"){
                                        val gApp = GlobalVariable()

                                        var webids = gApp.gweb_id
                                        var froms= gApp.fromWhere

                                        var mysess = myjson.data.session_id
                                        var userids = myjson.data.user_id

                                        //store the data in shared preferences
                                        savePreferences(username,password)


                                        var plainText = webids+"**"+username+"**"+password+"**"+pubIP+"**"+froms+"**"+mysess+"**"+userids
                                        // Any encryption failure is only logged, so the screen
                                        // stays and countClick keeps its value.
                                        try {
                                            var pubKey = gApp.pubKey
                                            var encryptString = encrypt(plainText,pubKey)

                                            // Maps the Base64 characters '+', '/' and '=' to '.',
                                            // '_' and '-': "a+b/c==" becomes "a.b_c--".
                                            var token = encryptString.replace("+", ".").replace("/", "_")
                                            token = token.replace("=","-")

                                            val intent = Intent(this, MainActivity::class.java)
                                            intent.putExtra("userid", userids)
                                            intent.putExtra("sessid", mysess)
                                            intent.putExtra("keys", token)
                                            intent.putExtra("httpUri",httpUri)
                                            intent.putExtra("newtab",newtab)
                                            startActivity(intent)
                                            // finish() removes the login screen, so Back from the
                                            // main screen doesn't return here.
                                            finish()

                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                           countClick = 0
                                        }catch (err: Exception)
                                        {
                                            Log.d("888key", err.message.toString())
                                        }


                                    }else{

                                        showMessage(code)
                                    }

                                }
                            },
                            Response.ErrorListener {
                                    error -> Log.d("888", error.message.toString())
                            })
                        {override fun getParams(): MutableMap<String, String> {
                            // Runs when Volley builds the body, so it reads pubIP at send time,
                            // not when the tap happened.
                            val params = HashMap<String, String>()

                            var gApp = GlobalVariable()

                            var webid = gApp.gweb_id
                            var IPs = pubIP+" - "+gApp.fromWhere
                            var frm = gApp.fromWhere

                            params.put("username", username)
                            params.put("password",password)
                            params.put("web_id", webid)
                            params.put("IP", IPs)
                            params.put("from",frm)

                            return params
                        }
                    }

                que.add(postRequest)


        }

    /**
     * Saves the credentials in this activity's private preferences; onCreate loads them back into
     * the fields.
     */
    fun savePreferences(
        username: String,
        password:String
    ) {
        val pref = getPreferences(Context.MODE_PRIVATE)
        val edit =pref.edit()
        edit.putString("username", username)
        edit.putString("password", password)
        edit.apply()
    }


    private fun setFullScreen()
    {
        this.window.decorView.apply {
            // Sticky immersive flags hide the status and navigation bars and lay content out
            // behind them. A swipe brings the bars back briefly and they hide again by themselves.
            systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
    private fun hideStatusBar() {
        // Must run before setContentView, as onCreate's order ensures; requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
