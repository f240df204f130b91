/*
 * Declares the Retrofit endpoints: two suspending GETs return the sound categories and the premium
 * content as Response wrappers, and two form-encoded POSTs send uuid and aid fields and return a
 * Call of User.
 */
package com.fenberel.data.retrofit

import com.fenberel.data.dao.Categories
import com.fenberel.data.dao.PremiumContents
import com.fenberel.data.dao.User
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    @GET("getsounds.php")
    suspend fun getCategories(): Response<ArrayList<Categories>>

    @GET("getpremiumcontent.php")
    suspend fun getPremiumContent(): Response<PremiumContents>

    @FormUrlEncoded
    @POST("getuser.php")
    fun getUser(
        @Field("uuid") uuid: String,
        @Field("aid") aid: String
    ): Call<User>

    @FormUrlEncoded
    @POST("registeruser.php")
    fun createUser(
        @Field("uuid") uuid: String,
        @Field("aid") aid: String
    ): Call<User>

}
