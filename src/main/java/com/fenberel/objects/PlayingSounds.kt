/*
 * Holds the global mixer state: the sounds in the mix, a paused flag, and each sound's view by id
 * so icons can be reset from anywhere. playSound and pauseSound add or remove one sound and swap
 * its icon. The pause-all and play-all calls toggle playback without changing membership. The
 * remove and timer calls drop sounds and reset their icons through the stored views.
 */
package com.fenberel.objects

import android.view.View
import com.fenberel.R
import com.fenberel.data.dao.Sounds

object PlayingSounds {
    val playingSoundList : ArrayList<Sounds> = ArrayList()
    var allSoundPaused = false
    private val soundView: MutableMap<String, View> = mutableMapOf()

    fun playSound(sound: Sounds, view: View) {
        playingSoundList.add(sound)
        sound.clickedForStart = true
        sound.exoPlayer.playWhenReady = true
        view.setBackgroundResource(R.drawable.remove_sound_icon)
        soundView[sound.soundID] = view
    }

    fun pauseSound(sound: Sounds, view: View) {
        // Removes the first equal entry and does nothing if the sound is absent.
        playingSoundList.remove(sound)
        sound.clickedForStart = false
        sound.exoPlayer.playWhenReady = false
        sound.exoPlayer.seekTo(0)
        view.setBackgroundResource(R.drawable.add_sound_icon)
        soundView.remove(sound.soundID)
    }

    fun pauseAllSounds() {
        if (playingSoundList.size > 0) {
            allSoundPaused = true
            for (item in playingSoundList) {
              item.exoPlayer.playWhenReady = false
              // Paused sounds stay marked as started, because they remain in the mix.
              item.clickedForStart = true
            }
        }
    }

    fun playAllSounds() {
        if (playingSoundList.size > 0) {
            allSoundPaused = false
            for (item in playingSoundList) {
                item.exoPlayer.playWhenReady = true
                item.clickedForStart = true
            }
        }
    }

    fun removeSoundFromMixer(sound: Sounds) {
        playingSoundList.remove(sound)
        sound.clickedForStart = false
        sound.exoPlayer.playWhenReady = false
        sound.exoPlayer.seekTo(0)
        soundView[sound.soundID]?.setBackgroundResource(R.drawable.add_sound_icon)
        soundView.remove(sound.soundID)
    }

    fun stopAllSoundsFromTimer() {
        if (playingSoundList.size > 0) {
            for (item in playingSoundList) {
                item.exoPlayer.playWhenReady = false
                item.clickedForStart = false
                item.exoPlayer.seekTo(0)
                soundView[item.soundID]?.setBackgroundResource(R.drawable.add_sound_icon)
            }
            // Clearing happens after the loop, since removing while iterating would throw.
            playingSoundList.clear()
            soundView.clear()
        }
    }
}
