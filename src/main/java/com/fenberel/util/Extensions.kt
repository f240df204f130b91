/*
 * Small helpers that show a View or remove it from layout, and check connectivity as a Context
 * extension or, from Java, as hasNetworkOf.
 */
package com.fenberel.util

import android.content.Context
import android.net.ConnectivityManager
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * True when the active network is connected, false otherwise.
 */
@Suppress("DEPRECATION")
fun Context.hasNetwork(): Boolean? {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // When there is no active network, the comparison gives false rather than null.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

@JvmName("hasNetworkOf")
fun hasNetwork(context: Context): Boolean? = context.hasNetwork()
