// Stand-in for the part of Android's WebView provider (the device's Chromium) that reads a file chooser's
// result; Robolectric has no WebView provider. Robolectric applies it through robolectric.properties.
package stubs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {

    companion object {
        //the picked file, or null when nothing was picked
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? {
            val uri = data?.data
            return if (resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null
        }
    }
}
