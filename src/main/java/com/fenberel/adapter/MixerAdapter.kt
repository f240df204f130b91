/*
 * Lists the sounds currently in the mixer, with each row showing the sound's name, a volume slider
 * and a delete icon. Stored volumes are fractions that the slider shows as percentages. Slider
 * moves are written back to the sound and to its player's audio volume. Deleting removes the sound
 * through PlayingSounds and then reports its ID to the listener; this adapter itself does not
 * change its list or notify about removals.
 */
package com.fenberel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenberel.R
import com.fenberel.data.dao.Sounds
import com.fenberel.listeners.EventListener
import com.fenberel.objects.PlayingSounds
import com.orhanobut.logger.Logger
import com.xw.repo.BubbleSeekBar

class MixerAdapter(
    private val playingSoundList: ArrayList<Sounds>?,
    private val context: Context,
    private val listener: EventListener?

) : RecyclerView.Adapter<MixerAdapter.MixerViewHolder>() {





    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MixerViewHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.main_sound_list, parent, false)
        return MixerViewHolder(view)
    }

    override fun onBindViewHolder(holder: MixerViewHolder, position: Int) {
        val sound = playingSoundList?.get(position)
        val soundVolume = sound?.volume

        Logger.i(soundVolume.toString())
        holder.textViewTitle.text = sound?.soundName
        if (soundVolume != null) {
            // Multiplies the stored fractional volume by 100 for the slider, so a volume of 0.35
            // shows as 35.
            holder.soundSeekBar.setProgress((soundVolume * 100))
        }
        setSeekbar(holder,sound)
        holder.deleteIcon.setOnClickListener {
            PlayingSounds.removeSoundFromMixer(sound!!)
            listener?.onDeleteButtonClicked(sound.soundID)

        }

    }

    override fun getItemCount(): Int {

        return playingSoundList!!.size
    }

    inner class MixerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val textViewTitle : TextView = itemView.findViewById(R.id.sound_name)
        val soundSeekBar: BubbleSeekBar = itemView.findViewById(R.id.sound_list_seekbar)
        val deleteIcon : ImageView = itemView.findViewById(R.id.delete_sound_icon)
    }

    /**
     * A new listener is installed on every bind, replacing the one from the row's previous sound,
     * so slider changes act on the sound now bound at this position.
     */
    private fun setSeekbar(holder: MixerViewHolder, sound: Sounds?) {
        holder.soundSeekBar.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {


                if (sound != null) {
                    // Reverses the bind-time scaling: a slider value of 50 stores 0.5. That same
                    // value is then pushed to the ExoPlayer's audio volume on the next line.
                    sound.volume = (progressFloat / 100)
                }
                sound?.exoPlayer?.audioComponent?.volume = sound?.volume!!
            }

            override fun getProgressOnActionUp(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {

            }

            override fun getProgressOnFinally(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {

            }
        }
    }



}
