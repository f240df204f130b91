/*
 * Shows a list of sounds as rows with a localized title, a remote image, and either an add/stop
 * icon or a premium badge, and turns a row tap into starting or stopping that sound's looping
 * player. Each bind lazily gives its sound a player and builds a media source that streams through
 * one shared caching proxy. The tap handler leaves playback to PlayingSounds and UI reactions to
 * the EventListener. Rows share state through the companion proxy, the players and flags kept on
 * each sound, and PlayingSounds.
 */
package com.fenberel.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.fenberel.R
import com.fenberel.data.dao.Sounds
import com.fenberel.listeners.EventListener
import com.fenberel.objects.PlayingSounds
import com.fenberel.objects.UserDatas
import com.fenberel.util.gone
import com.fenberel.util.hasNetwork
import com.fenberel.util.visible
import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.util.ArrayList

/**
 * A null soundList gives an empty list, and a null listener means its callbacks are skipped.
 */
class SoundAdapter(
    private val soundList: ArrayList<Sounds>?,
    private val context: Context,
    private val listener: EventListener?
) : RecyclerView.Adapter<SoundAdapter.SoundViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sound_row_layout, parent, false)
        return SoundViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: SoundViewHolder, position: Int) {

        val sound = soundList?.get(position)

        // Only "tr_TR" picks soundNameTr; every other language value falls back to soundName.
        val soundName = when (UserDatas.userLanguage) {
            "tr_TR" -> sound?.soundNameTr
            else -> sound?.soundName
        }

        val soundLink = "https://media.example/" + sound?.soundLink

        var isPremiumSound = sound?.isPremiumSound?.toInt()

        // The proxy URL points the player at a local cache of the remote file, so a replayed sound
        // is read from the cache instead of the network again.
        val proxy = getProxy()
        val proxyUrl = proxy.getProxyUrl(soundLink)

        // Premium users get every sound unlocked: a sound flagged 1 becomes 0 here, so it shows
        // the add/stop icon and a tap never reaches onPremiumSoundClicked.
        if (UserDatas.isPremiumUser == 1){
            isPremiumSound = 0
        }

        holder.textViewTitle.text = soundName
        holder.soundImageView.load("https://media.example/"+sound?.soundImage){
            placeholder(R.drawable.placeholder_bg)
        }

        // A locked sound hides its add/stop icon and shows the premium badge instead; a reused row
        // shows them as a free sound's again.
        if (isPremiumSound == 1) {
            holder.soundAddStopIcon.gone()
            holder.premiumImage.visible()

        } else {
            holder.soundAddStopIcon.visible()
            holder.premiumImage.gone()
        }

        // The player and the 0.7 volume are set once a sound, so a bind again keeps the player that
        // may be playing and the volume chosen in the mixer.
        if (sound?.exoPlayer == null) {
            sound?.volume = 0.7F
            sound?.exoPlayer = ExoPlayerFactory.newSimpleInstance(context)
        }
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "AmbientApp"))

        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
            Uri.parse(proxyUrl)
        )

        // Playback loops the track until it is paused.
        sound?.exoPlayer?.repeatMode = Player.REPEAT_MODE_ALL

        // The handler captures this bind's sound, holder and source, so a reused row gets a fresh
        // handler on its next bind.
        holder.itemView.setOnClickListener {
            if (context.hasNetwork() == false){
                listener?.noConnection()
            }else{
                // The source is prepared on every tap that has network, before the premium check.
                sound?.exoPlayer?.prepare(audioSource)
                if (isPremiumSound != 1) {
                    // clickedForStart marks a sound as already playing, so a second tap pauses it
                    // and removes it from the mix.
                    if (sound!!.clickedForStart) {
                        PlayingSounds.pauseSound(sound, holder.soundAddStopIcon)
                        listener?.removeSound(sound.soundID, holder.soundAddStopIcon)
                        listener?.playButtonVisibility()
                    } else {
                        // At most five sounds play together: with five in the list, a sixth tap
                        // only calls onPlayingSoundsEqualToFive.
                        if (PlayingSounds.playingSoundList.size < 5) {
                            // While everything is paused, a new sound first resumes the others and
                            // clears the flag, so it joins a playing mix.
                            if (PlayingSounds.allSoundPaused) {
                                PlayingSounds.playAllSounds()
                                PlayingSounds.allSoundPaused = false
                                listener?.onClickWhenAllSoundPaused()
                            }
                            PlayingSounds.playSound(sound, holder.soundAddStopIcon)
                            listener?.addNewSound(sound.soundID, holder.soundAddStopIcon)
                            listener?.playButtonVisibility()
                        } else {
                            listener?.onPlayingSoundsEqualToFive()
                        }
                    }
                } else {
                    listener?.onPremiumSoundClicked()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return soundList?.size ?: 0
    }

    private fun getProxy(): HttpProxyCacheServer {
        // Cache cap is 1024 * 1024 * 64 = 67,108,864 bytes (64 MiB). One proxy serves every bind.
        return proxy ?: HttpProxyCacheServer.Builder(context).maxCacheSize(1024 * 1024 * 64).build()
            .also { proxy = it }
    }

    companion object {
        /**
         * Kept in the companion, so every adapter instance shares one proxy and one cache.
         */
        private var proxy: HttpProxyCacheServer? = null
    }

    /**
     * Views are looked up once when the holder is created, and each bind reuses them.
     */
    inner class SoundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewTitle: TextView = itemView.findViewById(R.id.sound_name)
        val soundImageView: ImageView = itemView.findViewById(R.id.sound_imageView)
        val premiumImage: RelativeLayout = itemView.findViewById(R.id.premiumImage)
        val soundAddStopIcon: ImageView = itemView.findViewById(R.id.sound_add_stop_icon)
    }
}
