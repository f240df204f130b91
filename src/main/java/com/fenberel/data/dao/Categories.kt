/*
 * Gson model of a category: its ID, English and Turkish names, and the Sounds it holds.
 */
package com.fenberel.data.dao

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Categories(
    @SerializedName("categoryID") val categoryID: String,
    @SerializedName("categoryName") val categoryName: String,
    @SerializedName("categoryNameTr") val categoryNameTr: String,
    @SerializedName("sounds") val sounds: ArrayList<Sounds>
)
