/*
 * Bridge for ExoPlayerFactory, which ExoPlayer 2.14.2 no longer has: it hands on to
 * SimpleExoPlayer.Builder.
 */
package com.google.android.exoplayer2

import android.content.Context

object ExoPlayerFactory {
    fun newSimpleInstance(context: Context): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
}
