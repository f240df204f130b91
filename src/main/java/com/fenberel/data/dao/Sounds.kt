/*
 * Pairs one sound's JSON catalog fields with its own player and playback state.
 */
package com.fenberel.data.dao

import com.google.android.exoplayer2.ExoPlayer
import com.google.gson.annotations.SerializedName

/**
 * The vars have no JSON key; clickedForStart starts false, volume at 70f, and changing them
 * changes equals and hashCode.
 */
data class Sounds(
    @SerializedName("soundID")
    val soundID : String,
    @SerializedName("categoryID")
    val categoryID : String,
    @SerializedName("soundName")
    val soundName : String,
    @SerializedName("soundNameTr")
    val soundNameTr : String,
    @SerializedName("soundImage")
    val soundImage : String,
    @SerializedName("soundLink")
    val soundLink : String,
    @SerializedName("isPremiumSound")
    val isPremiumSound : String,
    var exoPlayer : ExoPlayer,
    var clickedForStart : Boolean = false,
    var volume : Float = 70f
)
