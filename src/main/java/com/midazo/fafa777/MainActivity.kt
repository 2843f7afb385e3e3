/*
 * Hosts a full-screen WebView whose start URL is built from intent extras, the stored language and
 * a token, and keeps the session alive by polling a server. onCreate sets up the window, a
 * main-thread Handler and a Volley queue, then loadWebview sets up the WebView clients and loads
 * the start page. While the activity is resumed, a repeating POST runs every 10 seconds, and any
 * reply code other than "1" sends the user to LoginActivity. A draggable floating button opens a
 * menu whose Home, Logout and Back actions read urlString, urlHost, langs and oldLang, which the
 * WebView client updates as pages load. File-chooser requests from the page wait in uploadMessage
 * or mUploadMessage until onActivityResult delivers the result.
 */
package com.midazo.fafa777

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.midazo.fafa777.adapter.MyPreference
import com.midazo.fafa777.adapter.WrapperLanguage

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ResourceAsColor")
class MainActivity : AppCompatActivity() , View.OnTouchListener {
    /**
     * On ACTION_DOWN these hold the offset from the finger's screen position to the button's
     * position. Each move adds them back, so the button keeps the point where it was grabbed.
     */
    private var dX = 0f
    private var dY = 0f
    /**
     * Screen position at ACTION_DOWN, compared with the position at ACTION_UP to tell a tap from a
     * drag.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so every later method can use it.
     */
    lateinit var myPreference: MyPreference
    /**
     * Both are created in onCreate. logoutTimerTask and onDestroy rely on onCreate having run
     * first.
     */
    lateinit var mainHandler: Handler
    lateinit var que: RequestQueue
    /**
     * Single-Uri callback stored by the openFileChooser overloads. uploadMessage below holds the
     * array callback from onShowFileChooser. Each is cleared after delivery, so a result reaches
     * the page at most once.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    var uploadMessage: ValueCallback<Array<Uri?>?>? = null
    /**
     * Current language code, loaded from the preference in attachBaseContext and replaced by
     * findLanguage.
     */
    var langs =""
    /**
     * Request codes that route onActivityResult to the callback stored for the matching chooser.
     */
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * URL of the last page that finished loading, set in onPageFinished and matched by the Back
     * button.
     */
    var urlString =""

    companion object {
        /**
         * Movement in pixels, per axis, below which a touch counts as a tap instead of a drag.
         */
        private const val CLICK_DRAG_TOLERANCE = 10f // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
    }

    /**
     * The task reposts itself, so polling continues until onPause removes it. onResume posts it
     * without delay, so the first check runs as soon as the activity resumes.
     */
    private val logoutTimerTask = object : Runnable {
        override fun run() {
            // Repeat this the same runnable code block again after 10 seconds
            logoutTimer()
            mainHandler.postDelayed(this, 1000*10)
        }
    }
    /**
     * langs as it was before the last findLanguage call. Back compares the two to see whether the
     * language changed.
     */
    var oldLang =""
    /**
     * Host of the last URL loaded inside the WebView, tested by the Back button.
     */
    var urlHost =""


    /**
     * Posts web_id, user_id and session_id. When the JSON reply parses to a DataLogout whose code
     * is not "1", it opens LoginActivity and finishes. Network errors are only logged, so a failed
     * request never ends the session.
     */
    fun logoutTimer() {
        val url = "https://api.gaming.example/index.php?page=credit_submitter"

        val listener = Response.Listener<String> { response ->

            if (response != null) {
                val gson = Gson()
                // A body that is not valid JSON becomes null and returns from the listener, the
                // same as an empty reply, not a logout.
                val myjson = try { gson.fromJson(response, UserEntity.DataLogout::class.java) } catch (e: JsonSyntaxException) { null } ?: return@Listener

                if (myjson.code!="1") {
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("888", "logoutTimer" + error.message)
        }

        val postRequest: StringRequest =
            object : StringRequest(Method.POST, url, listener, errorListener) {

                // Volley calls this when it builds the body, so the extras are read at send time.
                // A missing extra is sent as the text "null" because toString on a null String?
                // returns that.
                override fun getParams(): Map<String, String> {
                    //Params to pass
                    val params: MutableMap<String, String> = HashMap()
                    val gApp = GlobalVariable()
                    val intent = this@MainActivity.intent
                    val userid = intent.getStringExtra("userid")

                    //Data Pass Android Recive Web
                    val webid: String = gApp.gweb_id
                    val userids = userid.toString()
                    val sessid = intent.getStringExtra("sessid").toString()
                    params["web_id"] = webid
                    params["user_id"] = userids
                    params["session_id"] = sessid
                    return params
                }
            }
        // Volley delivers the listener callbacks on the main thread, so the listener can start
        // activities directly.
        que.add(postRequest)
    }

    /**
     * On Lollipop and above, only REQUEST_SELECT_FILE is handled, and parseResult turns a cancel
     * into null. Other codes are ignored without a message. Below Lollipop, FILECHOOSER_RESULTCODE
     * passes the Uri only for RESULT_OK with data, and any other code shows the failure toast.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return
                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
                // Clearing the callback means a later chooser never delivers to one that was
                // already used.
                uploadMessage = null
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return
            val result =
                if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
            mUploadMessage!!.onReceiveValue(result)
            mUploadMessage = null
        } else Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
    }

    /**
     * The slide animation plays on every finish, including logout and the session-loss path in
     * logoutTimer.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left,
            R.anim.slide_out_right)
    }


    /**
     * The order matters. hideStatusBar calls requestWindowFeature, which throws once content is
     * set, so it has to run before setContentView.
     */
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clearWb()
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_main)

        // Created before onResume posts logoutTimerTask, which needs both of them.
        mainHandler = Handler(Looper.getMainLooper())
        que = Volley.newRequestQueue(this)
        // The button has both listeners. onTouch consumes every event and calls performClick only
        // for a tap, which then runs the click listener.
        findViewById<FloatingActionButton>(R.id.fab).setOnTouchListener(this)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            alertDialogLogout()
        }

        // Runs only on first creation. After a recreation, onRestoreInstanceState rebuilds the
        // WebView and restores its history instead of loading the start page again.
        savedInstanceState?: run {
            // onCreate called for the first time
            loadWebview() //Load Web html
        }

    }

    /**
     * Reads the stored language and wraps the base context, so resources resolve in that language.
     * It also initializes myPreference for all later methods.
     */
    override fun attachBaseContext(newBase: Context) {
        myPreference = MyPreference(newBase)
        langs = myPreference.language!!

        super.attachBaseContext(WrapperLanguage.wrap(newBase , langs))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the WebView's back-forward list into the same bundle, which onRestoreInstanceState
        // reads.
        findViewById<WebView>(R.id.webView).saveState(outState)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        loadWebview() //settings and clients, before the page and its history come back
        findViewById<WebView>(R.id.webView).restoreState(savedInstanceState)
    }

    //Logout Back Login
    fun logout(){
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("hello", "99")
        startActivity(intent)
        finish()
    }


    /**
     * Removes session cookies before any page loads, so the WebView starts without a session left
     * over from earlier.
     */
    private fun clearWb() {
        //Remove session cookies
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookie()
    }

    /**
     * Worked example: down at rawX 500 with view.x 450 gives dX -50. A move to rawX 620 gives newX
     * 570, which is then clamped between leftMargin and parentWidth - viewWidth - rightMargin.
     * With a 1080 parent, a 150 button and a margin of 20, the upper limit is 910.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                // RawX is the screen position, where as getX() is the X position of the FAB itself.
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY

                // These are the distance from the edges of the FAB to where the user initially touched it (differs depending on where the user touches)
                dX = view.x - downRawX
                dY = view.y - downRawY
                return true // Consumed
            }

            MotionEvent.ACTION_MOVE -> {

                // Get the height/width of the view (FAB) and its parents, so we don't drag the FAB out of bounds
                val viewWidth = view.width
                val viewHeight = view.height

                val viewParent = view.parent as View
                val parentWidth = viewParent.width
                val parentHeight = viewParent.height

                // New FAB position...
                var newX = motionEvent.rawX + dX
                // Don't allow the FAB past the left hand side or right of the parent...
                newX = max(layoutParams.leftMargin.toFloat(), newX) // Don't allow the FAB past the left hand side of the parent
                newX = min((parentWidth - viewWidth - layoutParams.rightMargin).toFloat(), newX) // Don't allow the FAB past the right hand side of the parent

                var newY = motionEvent.rawY + dY
                // Don't allow the FAB past the top or bottom of the parent...
                newY = max(layoutParams.topMargin.toFloat(), newY) // Don't allow the FAB past the top of the parent
                newY = min((parentHeight - viewHeight - layoutParams.bottomMargin).toFloat(), newY) // Don't allow the FAB past the bottom of the parent

                // A zero-length animation moves the button at once. It changes only x and y, not
                // the layout params.
                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start()

                return true // Consumed
            }

            MotionEvent.ACTION_UP -> {

                val upRawX = motionEvent.rawX
                val upRawY = motionEvent.rawY

                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY

                // Full screen is reapplied on every lift, tap or drag alike.
                setFullScreen()
                // A move of 6 px across and 3 px down is under 10 on both axes, so it counts as a
                // tap. A move of 12 px on either axis is a drag and triggers no click.
                return if (abs(upDX) < CLICK_DRAG_TOLERANCE && abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    findViewById<FloatingActionButton>(R.id.fab).performClick()
                } else { // A drag
                    true // Consumed
                }
            }

            else -> {
                return super.onTouchEvent(motionEvent)
            }
        }
    }

    /**
     * Matches by substring in the order en, kh, th, and the first match wins. With no match, langs
     * stays the same and oldLang ends up equal to it, so Back treats the language as unchanged.
     */
    fun findLanguage(urlStr : String){
        oldLang = langs
        if(urlStr.contains("lang=en"))
        {
            langs = "en"
        }else if(urlStr.contains("lang=kh"))
        {
            langs = "kh"
        }else if(urlStr.contains("lang=th"))
        {
            langs = "th"
        }
        // Saved so that the next attachBaseContext and showMessage use the new language.
        myPreference.language = langs
    }



    /**
     * Does anything only when connected. It applies settings, installs both clients and loads the
     * start URL. Home and Back call it again, which reinstalls the clients and reloads the start
     * page.
     */
    @SuppressLint("ObsoleteSdkInt", "SetJavaScriptEnabled")
    private fun loadWebview() {
        val gApp = GlobalVariable()
        val weburl = gApp.web_url

        val cd = ConnectionDetector()


        //Check Network
        if (cd.isConnected(this)) {
            // Placed into the secretToken query parameter of the start URL.
            val keys = intent.getStringExtra("keys")

            //Web
            val httpUri = intent.getStringExtra("httpUri")
            // Hosts separated by "##". Links to these hosts open outside the WebView.
            val newtab = intent.getStringExtra("newtab")


            // Captured by the client below and shared between onLoadResource and
            // shouldOverrideUrlLoading.
            var showLoading = true  //ProgressBar Loading

            if (findViewById<WebView>(R.id.webView) != null) {

                //WebView Setting
                val webSetting =  findViewById<WebView>(R.id.webView).settings
                webSetting.javaScriptEnabled = true
                webSetting.domStorageEnabled = true
                webSetting.useWideViewPort = true
                webSetting.loadWithOverviewMode = true

                //WebView Ratio
                webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                findViewById<WebView>(R.id.webView).setBackgroundColor(Color.parseColor("#AEAFFF"))

                @Suppress("DEPRECATION")
                class MyAppWebViewClient: WebViewClient()
                {
                    @Suppress("DEPRECATION")
                    override  fun onLoadResource(view: WebView?, url: String?) {
                        super.onLoadResource(view, url)

                        // While the flag is true, every resource load shows the spinner and
                        // schedules its own hide 2 seconds later. That hide also clears the flag,
                        // so the spinner stays off until the next link navigation sets it again.
                        if(showLoading){
                            findViewById<ProgressBar>(R.id.proLoading).visibility = View.VISIBLE
                            val handler = Handler()
                            handler.postDelayed(Runnable {
                                findViewById<ProgressBar>(R.id.proLoading).visibility = View.GONE
                                showLoading = false
                            }, 2000)

                        }
                    }
                    @Suppress("OVERRIDE_DEPRECATION")
                    override  fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean{
                        showLoading = true  //For Load URL webview

                        //Check Network
                        val cd = ConnectionDetector()
                        //Open new tab web
                        if (cd.isConnected(this@MainActivity)) {

                            // For example "hostA##hostB" gives ["hostA", "hostB"]. A missing extra
                            // becomes the single entry "null".
                            val arr_newtab = newtab.toString().split("##")

                            // The else branch sets true on each mismatch, and break stops at the
                            // first match. So loadInside stays true only when no listed host
                            // matches.
                            var loadInside = true
                            for (i in arr_newtab.indices) {
                                if (Uri.parse(url).host == arr_newtab[i]) {
                                    val intent =
                                        Intent("android.intent.action.VIEW", Uri.parse(url))
                                    startActivity(intent)
                                    loadInside =false
                                    break
                                }else{
                                    loadInside =true
                                }
                            }
                            if(loadInside){
                                if(Uri.parse(url).host.toString().isNotEmpty())
                                    urlHost  = Uri.parse(url).host.toString()

                                val s = Uri.parse(url).toString()
                                //Check and change Language
                                findLanguage(s)
                                view?.loadUrl(url.toString())
                            }
                        } else {
                            showMessage("1")                      //Check Network Dialog | Please open Internet
                        }


                        return true
                    }

                    @Suppress("DEPRECATION")
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)

                        // onPageStarted and onPageFinished show and hide the spinner regardless of
                        // showLoading.
                        findViewById<ProgressBar>(R.id.proLoading).visibility = View.VISIBLE
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)


                        // Records every finished page, including those opened through goHome and
                        // the lobby loads. Back uses this value.
                        val s = Uri.parse(url).toString()
                        if(s.isNotEmpty()){
                            urlString  = Uri.parse(url).toString()
                        }

                        findViewById<ProgressBar>(R.id.proLoading).visibility = View.GONE
                    }
                }
                val myWebViewClient = MyAppWebViewClient()

                findViewById<WebView>(R.id.webView).webViewClient = myWebViewClient

                // The native dialog replaces the page's alert. result.confirm() runs right away,
                // so the page script continues without waiting for OK.
                findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                    override fun onJsAlert(
                        view: WebView,
                        url: String?,
                        message: String?,
                        result: JsResult
                    ): Boolean {
                        // set the alert dialog no title
                        AlertDialog.Builder(view.context)
                            .setTitle("")
                            .setMessage(message)
                            .setPositiveButton(
                                "OK"
                            ) { _: DialogInterface?, _: Int -> }
                            .create()
                            .show()
                        result.confirm()
                        return true
                    }

                    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                    override fun onShowFileChooser(
                        mWebView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri?>?>?,
                        fileChooserParams: FileChooserParams
                    ): Boolean {
                        // A callback still pending receives null first, so the earlier request
                        // ends as cancelled before the new one is stored.
                        if (uploadMessage != null) {
                            uploadMessage!!.onReceiveValue(null)
                            uploadMessage = null
                        }
                        uploadMessage = filePathCallback
                        val intent: Intent?
                        try {
                            intent = fileChooserParams.createIntent()
                            // The result returns through onActivityResult under
                            // REQUEST_SELECT_FILE.
                            startActivityForResult(intent, REQUEST_SELECT_FILE)
                        } catch (e: ActivityNotFoundException) {
                            uploadMessage = null
                            Toast.makeText(
                                this@MainActivity,
                                "Cannot Open File Chooser",
                                Toast.LENGTH_LONG
                            ).show()
                            // After the callback is cleared, returning false tells the WebView
                            // that no chooser was shown.
                            return false
                        }
                        return true
                    }


                    // These overloads are not part of the public WebChromeClient API and take
                    // effect only where the WebView calls them by name. All three ignore the
                    // accept type and capture arguments, open an image-only GET_CONTENT chooser
                    // and report back under FILECHOOSER_RESULTCODE.
                    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
                    protected fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?) {
                        mUploadMessage = uploadMsg
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )
                    }
                    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Suppress("CANNOT_WEAKEN_ACCESS_PRIVILEGE", "VIRTUAL_MEMBER_HIDDEN") // android-all shows this hidden WebChromeClient method
                    protected fun openFileChooser(
                        uploadMsg: ValueCallback<Uri?>?,
                        acceptType: String?,
                        capture: String?
                    ) {
                        mUploadMessage = uploadMsg
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(intent, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )
                    }

                    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
                    protected fun openFileChooser(uploadMsg: ValueCallback<Uri?>?) {
                        mUploadMessage = uploadMsg
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )
                    }

                }

                // The code "in" is sent to the site as "id". All other codes pass through
                // unchanged.
                val strlang = if(langs =="in"){
                    "id"
                } else
                    langs

                // Plain concatenation. httpUri "H/", weburl "W", strlang "en" and keys "K" give
                // "H/Wen&secretToken=K", so weburl has to end just where the language value
                // starts.
                findViewById<WebView>(R.id.webView).loadUrl("${httpUri}${weburl}${strlang}&secretToken=$keys")
            }
        } else {
            //Check Network Dialog | Please open Internet
            showMessage("1")
        }
    }

    /**
     * Each onResume starts one polling chain and onPause removes it, so the check does not run
     * while the activity is paused.
     */
    override fun onResume() {
        super.onResume()
        setFullScreen()
        mainHandler.post(logoutTimerTask)
    }
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(logoutTimerTask)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue from dispatching further requests once the activity is gone.
        que.stop()
    }

    //Dialog Message
     fun showMessage(msg: String) {
        val context = WrapperLanguage.wrap(this, myPreference.language!!)
        val resour = context.resources

        if(msg=="1"){
            val title = resour.getString(R.string.No_internet_connection)
            val content = resour.getString(R.string.Please_turn_on_your_internet)
            val strCancel = resour.getString(R.string.Cancel)
            alertDialog(title, content ,strCancel)
        }else{
            //First = Title
            //Second = Content
            //Third = btnCancel
            val strCancel = resour.getString(R.string.Cancel)
            alertDialog("Defualt!", "Defualt",strCancel)
        }
    }

    /**
     * Inflates the custom layout, shows it and then fills in the texts. Both buttons dismiss the
     * dialog. Cancel and a back-press cancel also reapply full screen.
     */
    private fun alertDialog(title: String , msg: String, strCancel: String) {
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)

        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this).setView(mDView)

        //show dialog
        val mAlertDialog = mBuilder.show()
        // The size is fixed in pixels, whatever the screen density. The transparent background
        // lets the layout's own shape show.
        mAlertDialog.window!!.setLayout(700, 600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDView.findViewById<TextView>(R.id.tvTitle).text = title
        mDView.findViewById<TextView>(R.id.tvContent).text = msg
        mDView.findViewById<Button>(R.id.btnCancel).text = strCancel

        //Close dialog
        mDView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            mAlertDialog.dismiss()
        }
        mDView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
            setFullScreen()
        }
        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }
    }
    /**
     * loadUrl does not go through shouldOverrideUrlLoading, so these loads leave urlHost, langs
     * and oldLang as they were. Only onPageFinished updates urlString.
     */
    private fun goHome(){
        val httpUri = intent.getStringExtra("httpUri")
        val strlang = if(langs =="in") {
            "id"
        } else
            langs
        findViewById<WebView>(R.id.webView).loadUrl("${httpUri}index.php?lang=${strlang}")
    }
    private fun goCasinoLobby(){
        val httpUri = intent.getStringExtra("httpUri")
        val strlang = if(langs =="in") {
            "id"
        } else
            langs
        findViewById<WebView>(R.id.webView).loadUrl("${httpUri}index.php?page=casino_lobby&lang=${strlang}")
    }
    private fun goSportLobby(){
        val httpUri = intent.getStringExtra("httpUri")
        val strlang = if(langs =="in") {
            "id"
        } else
            langs
        findViewById<WebView>(R.id.webView).loadUrl("${httpUri}index.php?page=sport_lobby&lang=${strlang}")
    }

    //Send Message(Btn Logout and Back)
    private fun alertDialogLogout() {
        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_msglogout, null)

        val mBuilder = AlertDialog.Builder(this)
        mDView.findViewById<Button>(R.id.btnLogout).text = resour.getString(R.string.Logout)
        mDView.findViewById<Button>(R.id.btnHome).text = resour.getString(R.string.Home)
        mDView.findViewById<Button>(R.id.btnBacks).text =resour.getString(R.string.Back)

        mDView.findViewById<TextView>(R.id.tvMsgTitle).text = resour.getString(R.string.Easy_ways)
        mDView.findViewById<TextView>(R.id.tvMsgContent).text =resour.getString(R.string.What_your_choice)

        mBuilder.setView(mDView)

        //show dialog
        val mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setLayout(850, 600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        //Home
        mDView.findViewById<Button>(R.id.btnHome).setOnClickListener {
            // Reloads the start page and reinstalls the WebView clients.
            loadWebview()           //Load Web html Base Page
            setFullScreen()
            mAlertDialog.dismiss()
        }
        //Logout
        mDView.findViewById<Button>(R.id.btnLogout).setOnClickListener { view ->
            logout()
        }
        //Back
        mDView.findViewById<Button>(R.id.btnBacks).setOnClickListener { view ->

            if(urlString.contains("khsport") || urlString.contains("sportpartner")){
                setFullScreen()
                goSportLobby()

            }else {
                if (urlString.contains("page=sport_lobby") || urlString.contains("page=casino_lobby") || urlString.contains("page=slots_lobby")
                    || urlString.contains("page=lott_list") || urlString.contains("page=poker_lobby") || urlString.contains("page=number_lobby")
                    || urlString.contains("page=promotion") || urlString.contains("/index.php?lang=")
                ) {
                    // This branch also dismisses the dialog.
                    setFullScreen()
                    goHome()
                    mAlertDialog.dismiss()
                } else {
                    if(urlHost.contains("partnerone") || urlHost.contains("partnertwo") || urlHost.contains("partnerthree") || urlHost.contains("partnerfour") || urlHost.contains("games.partner.example")){
                        setFullScreen()
                        goCasinoLobby()
                    }else{
                        setFullScreen()
                        // After a link from a lang=en page to a lang=th page, oldLang is "en" and
                        // langs is "th". The start page then reloads in th instead of going back
                        // in history.
                        if(oldLang ==langs){
                            goBack()
                        }else{
                            loadWebview()           //Load Web html Base Page
                        }
                    }
                }
            }

        }
        //Close Alert
        mDView.findViewById<Button>(R.id.btnClose).setOnClickListener { view ->
            setFullScreen()
            mAlertDialog.dismiss()
        }
        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }
    }

    //Go back Web
    override fun onBackPressed() {
        goBack()
    }
    private fun goBack() {
        if (findViewById<WebView>(R.id.webView) != null) {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
            }
        }
    }


    /**
     * Assigning the flags replaces the whole systemUiVisibility value. Dialogs and touches call
     * this again to hide the bars once more.
     */
    @Suppress("DEPRECATION")
    private fun setFullScreen() {
        // Immersive sticky fullscreen: hides the status and navigation bars
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }


    /**
     * Removes the title and sets the window's fullscreen flag to hide the status bar.
     * requestWindowFeature works only before content is set.
     */
    @Suppress("DEPRECATION")
    private fun hideStatusBar(){
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
