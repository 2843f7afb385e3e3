/*
 * Reports whether the active network is connected, through the deprecated activeNetworkInfo;
 * having no active network at all counts as offline.
 */
package com.midazo.fafa777

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.activeNetworkInfo
        return info != null && info.isConnected
    }
}
