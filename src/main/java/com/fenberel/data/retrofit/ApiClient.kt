package com.fenberel.data.retrofit

import com.fenberel.util.AppConstans
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each read of apiClient builds a new Retrofit and service. The lenient Gson accepts loosely
 * formed JSON from the server. The system property fenberel.server.url, when set, replaces
 * REMOTE_URL as the base URL.
 */
object ApiClient {
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    val apiClient: ApiService
        get() {
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("fenberel.server.url") ?: AppConstans.REMOTE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
            return retrofit.create(ApiService::class.java)
        }
}
