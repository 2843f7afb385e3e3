/*
 * Holds Robolectric tests of the portal screen. Each one opens with the intent that a real login
 * produces through portalIntent, so BackEnd holds alice's account and a live session. The tests
 * check the portal URL built from the language and the token, and which links leave the app. They
 * also check the periodic session check and how it copes with error pages, the draggable floating
 * button and its menu, and the state kept across recreation. Page alerts, file picking and the
 * offline message are covered too. The helpers read views by id, and shadowOf exposes the
 * WebView's last URL and its clients.
 */
package com.midazo.fafa777

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import com.android.volley.NetworkDispatcher
import com.midazo.fafa777.adapter.MyPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startBackEnd() = BackEnd.start()

    @After
    fun stopBackEnd() = BackEnd.stop()

    /**
     * The default argument logs alice in afresh; setClass points the intent at MainActivity within
     * this application.
     */
    private fun open(intent: Intent = portalIntent()): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup().get()

    private val MainActivity.webView get() = findViewById<WebView>(R.id.webView)

    /**
     * Sends the first point as a press, the last as a release and any points between as moves. It
     * then runs the main looper so posted work, such as showing the menu, happens. Two points give
     * a press and a release with no move.
     */
    private fun MainActivity.touchFab(vararg points: Pair<Float, Float>) {
        val fab = findViewById<View>(R.id.fab)
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadsPortalWithLanguageAndToken() {
        // The stored code in becomes lang=id, and the page comes from the second domain in the app
        // info.
        MyPreference(app).language = "in"
        val intent = portalIntent()
        val activity = open(intent)

        assertEquals("https://m.portal-alt.example/index.php?lang=id&secretToken=${intent.getStringExtra("keys")}",
            shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun newTabHostOpensOutsideOtherLinksLoadInsideAndSetLanguage() {
        val activity = open()
        val client = shadowOf(activity.webView).webViewClient

        // chat.partner.example is one of the new-tab hosts, so the link opens outside the app.
        client.shouldOverrideUrlLoading(activity.webView, "https://chat.partner.example/room")
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://chat.partner.example/room", outside.dataString)

        // A portal link stays in the WebView, and its lang parameter, th here, becomes the saved
        // language.
        client.shouldOverrideUrlLoading(activity.webView, "https://m.portal.example/index.php?page=casino_lobby&lang=th")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("https://m.portal.example/index.php?page=casino_lobby&lang=th", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals("th", MyPreference(app).language)
    }

    @Test
    fun sessionCheckKeepsItsQueueAndThePortalOnAnErrorPageAndReturnsToLoginOnceTheSessionIsGone() {
        val activity = open()
        // The first session check is sent once the portal opens; BackEnd records it under its page
        // name, credit_submitter.
        waitFor { BackEnd.served.count { it.contains("credit_submitter") } == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertTrue(BackEnd.served.all { it.startsWith("https://") })

        // These are the Volley dispatcher threads alive now, kept to show later that the repeated
        // checks start no new ones.
        val dispatchers = Thread.getAllStackTraces().keys.filterIsInstance<NetworkDispatcher>()
        // Each of the two bodies, an HTML error page and then an empty body, answers one check.
        // With i = 0 the test waits for the second check overall, and with i = 1 for the third.
        listOf("<html>502 Bad Gateway</html>", "").forEachIndexed { i, page ->
            BackEnd.errorPage = page
            // Ten seconds of main-looper time lets the timer for the next check fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            waitForAnswer("credit_submitter", 2 + i)
        }
        // Clearing it lets the later login get real answers.
        BackEnd.errorPage = null
        assertFalse(activity.isFinishing)
        assertTrue(dispatchers.containsAll(Thread.getAllStackTraces().keys.filterIsInstance<NetworkDispatcher>()))

        // Logging alice in again replaces her session in BackEnd, so the next check gets code 0.
        // The portal then hands over to the login screen and finishes.
        portalIntent()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(LoginActivity::class.java.name, startedFrom(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun floatingButtonDragsAndItsMenuGoesHomeBackAndLogsOut() {
        val prefs = app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)
        val activity = open()
        val portal = shadowOf(activity.webView).lastLoadedUrl
        val fab = activity.findViewById<View>(R.id.fab)

        val before = fab.x to fab.y
        // The button is pressed at 100,100, moved to 60,40 and released there. A move this far
        // counts as a drag: the button moves and no menu opens.
        activity.touchFab(100f to 100f, 60f to 40f, 60f to 40f)
        assertNull(ShadowDialog.getLatestDialog())
        assertNotEquals(before, fab.x to fab.y)

        // A shift of 2 and 1 pixels counts as a tap and opens the menu.
        activity.touchFab(60f to 40f, 62f to 41f)
        assertEquals("Easy ways", dialogText(R.id.tvMsgTitle))

        // The back button works from the page that finished last. After sport_lobby with lang=en,
        // it loads index.php?lang=en on the same host.
        activity.webView.loadUrl("https://m.portal.example/index.php?page=sport_lobby&lang=en")
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, "https://m.portal.example/index.php?page=sport_lobby&lang=en")
        clickInDialog(R.id.btnBacks)
        assertEquals("https://m.portal.example/index.php?lang=en", shadowOf(activity.webView).lastLoadedUrl)

        activity.touchFab(60f to 40f, 60f to 40f)
        // Home loads the portal URL that was loaded first, token included.
        clickInDialog(R.id.btnHome)
        assertEquals(portal, shadowOf(activity.webView).lastLoadedUrl)

        activity.touchFab(60f to 40f, 60f to 40f)
        // Logout starts the login screen with hello set to 99. The saved credentials stay until
        // that screen opens with this intent, which empties them and its fields.
        clickInDialog(R.id.btnLogout)
        val logout = shadowOf(activity).nextStartedActivity
        assertEquals("99", logout.getStringExtra("hello"))
        assertEquals("alice", prefs.getString("username", ""))
        val login = Robolectric.buildActivity(LoginActivity::class.java, logout).setup().get()
        // A null default shows that the keys are kept as empty strings rather than removed.
        assertEquals("", prefs.getString("username", null))
        assertEquals("", prefs.getString("password", null))
        assertEquals(listOf("", ""), listOf(R.id.txtusername, R.id.txtpwd).map { login.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun recreatedPortalKeepsItsPageScriptsAndLinkRules() {
        // The test keeps the controller so the activity can be recreated as on a configuration
        // change.
        val controller = Robolectric.buildActivity(MainActivity::class.java, portalIntent().setClass(app, MainActivity::class.java)).setup()
        // Puts a casino_lobby page into the WebView's history, so it is the URL that the saved
        // state carries.
        shadowOf(controller.get().webView).pushEntryToHistory("https://m.portal.example/index.php?page=casino_lobby&lang=en")

        // After recreation the WebView shows that page rather than the start URL. JavaScript is
        // still on, and new-tab hosts still open outside.
        val activity = controller.recreate().get()
        assertEquals("https://m.portal.example/index.php?page=casino_lobby&lang=en", activity.webView.url)
        assertTrue(activity.webView.settings.javaScriptEnabled)
        shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, "https://chat.partner.example/room")
        assertEquals("https://chat.partner.example/room", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun pageAlertShowsItsMessage() {
        val activity = open()
        // This JsResult does nothing on completion; the test only looks at the dialog.
        val result = JsResult(object : JsResult.ResultReceiver {
            override fun onJsResultComplete(result: JsResult) {}
        })

        // The alert's text appears as the message of an ordinary dialog.
        shadowOf(activity.webView).webChromeClient.onJsAlert(activity.webView, "https://m.portal.example/", "Deposit received", result)
        assertEquals("Deposit received", dialogText(android.R.id.message))
    }

    @Test
    fun fileChooserHandsThePickBackToThePage() {
        val activity = open()
        var picked: Array<Uri?>? = null
        // These are minimal chooser parameters for one image; createIntent gives the GET_CONTENT
        // intent that the activity starts.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }

        shadowOf(activity.webView).webChromeClient.onShowFileChooser(activity.webView, ValueCallback { picked = it }, params)
        // The chooser is started for a result. receiveResult hands back one photo URI, which
        // reaches the page's callback as a one-element array.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/photo/1")))
        assertEquals(listOf(Uri.parse("content://media/photo/1")), picked?.toList())
    }

    @Test
    fun offlineSaysNoInternetConnection() {
        // Login needs the network, so the intent is made before going offline.
        val intent = portalIntent()
        setOnline(false)
        val activity = open(intent)

        assertEquals("No internet connection", dialogText(R.id.tvTitle))
        // Offline, the portal shows the dialog and loads no URL.
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
    }
}
