/*
 * Reports whether the active network has the VPN transport, and gives false when there is no
 * active network or its capabilities are unknown; the extension form runs the same check.
 */
package com.google.android.exoplayer2.tvonlineplus.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** True while the active network runs through a VPN. */
fun isVpnActive(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
}

/**
 * Both functions would compile to isVpnActive(Context) in the same file class, so the extension
 * gets its own JVM name.
 */
@JvmName("isVpnActiveOn")
fun Context.isVpnActive(): Boolean = isVpnActive(this)
