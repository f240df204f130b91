/*
 * Models a user record read by Gson, including subscription dates and premium status.
 */
package com.fenberel.data.dao

import com.google.gson.annotations.SerializedName

/**
 * Both subscription dates may be null, and premium status is an Int rather than a Boolean.
 */
data class User(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("aid")
    val aid: String,
    @SerializedName("mid")
    val mid: String,
    @SerializedName("subscriptionStart")
    val subscriptionStart: String?,
    @SerializedName("subscriptionExpire")
    val subscriptionExpire: String?,
    @SerializedName("isPremiumUser")
    val isPremiumUser: Int
)
