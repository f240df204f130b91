/*
 * Stand-in for the caching proxy server of com.danikula:videocache, which no registry here serves.
 * It caches nothing: getProxyUrl hands back the URL it is given, so the player streams from the
 * origin.
 */
package com.danikula.videocache

import android.content.Context

class HttpProxyCacheServer private constructor() {

    fun getProxyUrl(url: String): String = url

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun maxCacheSize(@Suppress("UNUSED_PARAMETER") maxSize: Long): Builder = this

        fun build(): HttpProxyCacheServer = HttpProxyCacheServer()
    }
}
