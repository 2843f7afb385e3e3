package com.midazo.fafa777

import android.os.Looper
import org.robolectric.Shadows.shadowOf

//lets the main looper run until the back end's answers have come through Volley
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
