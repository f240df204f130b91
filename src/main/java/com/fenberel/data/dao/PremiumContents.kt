/*
 * Gson model of premium offer text: an id, a title, the premiumP1 to premiumP5 strings and a
 * button label, each read from its same-named JSON key.
 */
package com.fenberel.data.dao

import com.google.gson.annotations.SerializedName

data class PremiumContents(
    @SerializedName("id") val id: String,
    @SerializedName("premiumTitle") val premiumTitle: String,
    @SerializedName("premiumP1") val premiumP1: String,
    @SerializedName("premiumP2") val premiumP2: String,
    @SerializedName("premiumP3") val premiumP3: String,
    @SerializedName("premiumP4") val premiumP4: String,
    @SerializedName("premiumP5") val premiumP5: String,
    @SerializedName("premiumButtonText") val premiumButtonText: String
)
