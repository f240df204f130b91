/*
 * Declares eight callbacks for an implementer: five take no arguments, three receive a sound id,
 * and two of those also receive a View.
 */
package com.fenberel.listeners

import android.view.View

interface EventListener {
    fun onClickWhenAllSoundPaused()

    fun onPlayingSoundsEqualToFive()

    fun onPremiumSoundClicked()

    fun noConnection()

    fun addNewSound(soundId: String, view: View)

    fun removeSound(soundId: String, view: View)

    fun playButtonVisibility()

    fun onDeleteButtonClicked(soundId: String)

}
