/*
 * This activity is the main screen of a sound-mixing app. It loads categories from the network
 * into a list and drives a shared play/pause button, a mixer bottom sheet and a sleep timer, all
 * working over the global PlayingSounds state. The category and mixer adapters receive this
 * activity as their EventListener, and their callbacks keep the flags isPlayIconShowing,
 * isSoundStopped and firstClick in step with the play button icon. toggleAnimation is the only
 * code here that changes that icon, and every call flips isPlayIconShowing, so each call must
 * match a real switch between playing and paused. onStop hands the mix to a notification service,
 * and onStart stops that service and re-syncs the icon.
 */
package com.fenberel.view

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.airbnb.lottie.LottieAnimationView
import com.fenberel.R
import com.fenberel.adapter.CategoryAdapter
import com.fenberel.adapter.MixerAdapter
import com.fenberel.data.retrofit.ApiClient
import com.fenberel.listeners.EventListener
import com.fenberel.notification.NotificationService
import com.fenberel.objects.PlayingSounds
import com.fenberel.util.AppConstans
import com.fenberel.util.gone
import com.fenberel.util.hasNetwork
import com.fenberel.util.visible
import com.google.android.exoplayer2.util.Util
import com.orhanobut.logger.Logger

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), EventListener {

    lateinit var categoryAdapter: CategoryAdapter
    private lateinit var mixerAdapter: MixerAdapter
    /**
     * Maps a sound id to the view reported by the adapter. Entries are added only while fewer than
     * six sounds are playing, and are removed on remove or delete.
     */
    private val soundViewList: MutableMap<String, View> = mutableMapOf()
    lateinit var timerText: TextView
    /**
     * Becomes true once the first added sound has flipped the icon to pause, so
     * playButtonVisibility flips the icon only when the list goes from zero to one sound and back
     * to zero.
     */
    private var firstClick = false

    /**
     * Starts true, so the first toggle plays the play-to-pause animation.
     */
    private var isPlayIconShowing = true
    /**
     * True after the play button or the timer has paused the whole mix.
     */
    var isSoundStopped = false

    var isTimerRunning = false
    /**
     * Holds a count of minutes only until a countdown starts; each tick then overwrites it with
     * milliseconds left. A value of 10 gives a 600000 ms countdown.
     */
    var minutesRemaining: Long = AppConstans.TEN_MINUTES
    /**
     * Assigned first in setTimerForSounds, so the cancel paths rely on isTimerRunning or the
     * cancel layout, which appear only after a start.
     */
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Without a network, the list, loading animation and bottom menu are hidden and the retry
        // layout is shown; no request is made until the retry button is pressed.
        if (hasNetwork(applicationContext) == false) {
            findViewById<LottieAnimationView>(R.id.animation_view).gone()
            findViewById<RecyclerView>(R.id.category_recycler_view).gone()
            findViewById<FrameLayout>(R.id.bottom_menu).gone()
            findViewById<RelativeLayout>(R.id.no_conn_layout).visible()
        } else {
            getSounds()
        }

        findViewById<ImageView>(R.id.play_button).setOnClickListener {
            // The when has no else branch, so with an empty sound list a tap does nothing.
            when {
                isSoundStopped && PlayingSounds.playingSoundList.size > 0 -> {
                    PlayingSounds.playAllSounds()
                    toggleAnimation()
                    isSoundStopped = false
                }
                !isSoundStopped && PlayingSounds.playingSoundList.size > 0 -> {
                    PlayingSounds.pauseAllSounds()
                    toggleAnimation()
                    isSoundStopped = true
                }
            }
        }

        findViewById<ImageView>(R.id.tune_button).setOnClickListener {
            val dialog = MaterialDialog(this, BottomSheet())
            dialog.customView(R.layout.tune_dialog)

            // With no sounds, the dialog keeps its add button, which only dismisses it. Otherwise
            // a fresh MixerAdapter is bound to the shared list, replacing any earlier one, and
            // onDeleteButtonClicked then works on this newest adapter.
            when (PlayingSounds.playingSoundList.size) {
                0 -> {
                    val addSoundBtn = dialog.findViewById<Button>(R.id.add_sound_btn)
                    addSoundBtn.setOnClickListener {
                        dialog.dismiss()
                    }
                }
                else -> {
                    val addSoundBtn = dialog.findViewById<Button>(R.id.add_sound_btn)
                    addSoundBtn.gone()

                    val mixerRecycler = dialog.findViewById<RecyclerView>(R.id.mixer_adapter)
                    mixerRecycler.visible()
                    mixerRecycler.layoutManager = LinearLayoutManager(this)
                    mixerAdapter = MixerAdapter(
                        PlayingSounds.playingSoundList,
                        this,
                        this
                    )
                    mixerRecycler.adapter = mixerAdapter
                }
            }

            val closeButton = dialog.findViewById<RelativeLayout>(R.id.tune_dialog_close_button)
            closeButton.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        findViewById<ImageView>(R.id.timer_button).setOnClickListener {
            val dialog = MaterialDialog(this, BottomSheet())
            dialog.customView(R.layout.timer_dialog)

            // Rebound on every opening so that a running countdown's ticks write into the dialog
            // currently open.
            timerText = dialog.findViewById(R.id.countdown_text)

            // Reopening the dialog while a countdown runs shows the cancel view instead of the
            // duration choices.
            if (isTimerRunning) {
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).visible()
                dialog.findViewById<LinearLayout>(R.id.timer_selection_layout).gone()
            }

            // Each duration choice sets the minutes and starts a countdown. The layouts are passed
            // along so that onFinish can swap them back when time runs out.
            dialog.findViewById<TextView>(R.id.ten_min).setOnClickListener {
                minutesRemaining = AppConstans.TEN_MINUTES
                val selectionLayout = dialog.findViewById<LinearLayout>(R.id.timer_selection_layout)
                val cancelLayout = dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout)
                setTimerForSounds(selectionLayout, cancelLayout)
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).visible()
                isTimerRunning = true
                Logger.i("${it.contentDescription}")
            }
            dialog.findViewById<TextView>(R.id.fifteen_min).setOnClickListener {
                minutesRemaining = AppConstans.FIFTEEN_MINUTES
                val selectionLayout = dialog.findViewById<LinearLayout>(R.id.timer_selection_layout)
                val cancelLayout = dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout)
                setTimerForSounds(selectionLayout, cancelLayout)
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).visible()
                isTimerRunning = true
            }
            dialog.findViewById<TextView>(R.id.thirty_min).setOnClickListener {
                minutesRemaining = AppConstans.THIRTY_MINUTES
                val selectionLayout = dialog.findViewById<LinearLayout>(R.id.timer_selection_layout)
                val cancelLayout = dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout)
                setTimerForSounds(selectionLayout, cancelLayout)
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).visible()
                isTimerRunning = true
            }
            dialog.findViewById<TextView>(R.id.forty_five_min).setOnClickListener {
                minutesRemaining = AppConstans.FORTY_FIVE_MINUTES
                val selectionLayout = dialog.findViewById<LinearLayout>(R.id.timer_selection_layout)
                val cancelLayout = dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout)
                setTimerForSounds(selectionLayout, cancelLayout)
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).visible()
                isTimerRunning = true
            }
            dialog.findViewById<TextView>(R.id.sixty_min).setOnClickListener {
                minutesRemaining = AppConstans.SIXTY_MINUTES
                val selectionLayout = dialog.findViewById<LinearLayout>(R.id.timer_selection_layout)
                val cancelLayout = dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout)
                setTimerForSounds(selectionLayout, cancelLayout)
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).visible()
                isTimerRunning = true
            }

            // minutesRemaining keeps the last tick's milliseconds until a new choice overwrites
            // it.
            dialog.findViewById<Button>(R.id.cancel_timer_button).setOnClickListener {
                timer.cancel()
                dialog.findViewById<LinearLayout>(R.id.timer_selection_layout).visible()
                dialog.findViewById<LinearLayout>(R.id.timer_cancel_layout).gone()
                isTimerRunning = false
            }

            dialog.findViewById<RelativeLayout>(R.id.timer_dialog_close_button).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        // Retry does nothing while still offline. The loading animation hidden in onCreate stays
        // hidden, and the list appears only when the request succeeds.
        findViewById<Button>(R.id.no_conn_btn).setOnClickListener {
            if (hasNetwork(applicationContext) == true) {
                getSounds()
                findViewById<FrameLayout>(R.id.bottom_menu).visible()
                findViewById<RelativeLayout>(R.id.no_conn_layout).gone()
            }
        }

        findViewById<ImageView>(R.id.settings_btn).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getSounds() {
        val service = ApiClient.apiClient

        // The request runs on the IO dispatcher; views are touched only inside the switch to Main.
        // A request that fails, e.g. with no route to the server, is logged and the loading
        // animation stays.
        val onFailure = CoroutineExceptionHandler { _, e -> Logger.e(e.message.toString()) }
        CoroutineScope(Dispatchers.IO).launch(onFailure) {
            val response = service.getCategories()
            Logger.i(Thread.currentThread().name)
            withContext(Dispatchers.Main) {
                try {
                    // If the response is not successful, nothing changes on screen. A successful
                    // response with a null body throws at the !! operator and is caught and logged
                    // below.
                    if (response.isSuccessful) {
                        val categories = response.body()!!
                        findViewById<RecyclerView>(R.id.category_recycler_view).apply {
                            visible()
                            layoutManager = LinearLayoutManager(this@MainActivity)
                            categoryAdapter =
                                CategoryAdapter(
                                    categories,
                                    this@MainActivity,
                                    this@MainActivity
                                )
                            adapter = categoryAdapter
                        }

                        findViewById<LottieAnimationView>(R.id.animation_view).gone()
                    }
                } catch (e: HttpException) {
                    Logger.e(e.message.toString())
                } catch (e: Throwable) {
                    Logger.e(e.message.toString())
                }
            }
        }
    }

    /**
     * Once the shared list already holds six or more sounds, the call is ignored.
     */
    override fun addNewSound(soundId: String, view: View) {
        if (PlayingSounds.playingSoundList.size < 6) {
            soundViewList[soundId] = view
        }
    }

    override fun removeSound(soundId: String, view: View) {
        soundViewList.remove(soundId)
    }

    /**
     * Adding a first sound, with size 1 and firstClick false, flips the icon to pause and sets
     * firstClick; a second sound changes nothing. Emptying the list with firstClick set clears the
     * flag, and flips the icon back only if the mix is not paused, since a paused mix already
     * shows play.
     */
    override fun playButtonVisibility() {
        if (PlayingSounds.playingSoundList.size == 1 && !firstClick) {
            toggleAnimation()
            firstClick = true
        } else if (PlayingSounds.playingSoundList.size == 0 && firstClick) {
            if (PlayingSounds.allSoundPaused) {
                firstClick = false
            } else {
                toggleAnimation()
                firstClick = false
            }
        }
    }

    /**
     * Picks the transition from the icon now shown; the flag flips even if the drawable could not
     * be created.
     */
    fun toggleAnimation() {
        val res = if (isPlayIconShowing) R.drawable.play_to_pause_anim else R.drawable.pause_to_play_anim
        val animDrawable = AnimatedVectorDrawableCompat.create(this, res)

        val playButton = findViewById<ImageView>(R.id.play_button)
        playButton.setImageDrawable(animDrawable)
        animDrawable?.start()
        isPlayIconShowing = !isPlayIconShowing
    }

    override fun onPremiumSoundClicked() {
        val intent = Intent(this, PremiumActivity::class.java)
        startActivity(intent)
    }

    /** This is invoked when Delete Button is clicked in Mixer Recycler View. */
    override fun onDeleteButtonClicked(soundId: String) {
        mixerAdapter.notifyDataSetChanged()
        soundViewList.remove(soundId)

        // Removing the last sound resets the play state so the next added sound flips the icon
        // again. A paused mix already shows the play icon, so only a playing one flips back.
        if (mixerAdapter.itemCount == 0) {
            if (!isSoundStopped) toggleAnimation()
            isSoundStopped = false
            PlayingSounds.allSoundPaused = false
            firstClick = false
        }
    }

    /** This is invoked when Playing List is equal to 5. */
    override fun onPlayingSoundsEqualToFive() {
        // Shows a dialog with a title and a single confirm button and no other action.
        val dialog = MaterialDialog(this)
        dialog.title(R.string.equal_to_five_string)
        dialog.positiveButton(R.string.done_text)

        dialog.show()
    }

    /**
     * A sound tapped while everything is paused resumes playback, so the icon flips to pause and
     * the stopped flag clears.
     */
    override fun onClickWhenAllSoundPaused() {
        toggleAnimation()
        isSoundStopped = false
    }

    override fun noConnection() {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.no_conn_title)
        dialog.message(R.string.no_conn_text)
        dialog.positiveButton(R.string.done_text)
        dialog.show()
    }

    /**
     * Counts down minutesRemaining times 60000 ms, ticking every second; a value of 15 runs for
     * 900000 ms. When it ends, it pauses any playing mix, swaps the dialog layouts back and clears
     * isTimerRunning.
     */
    fun setTimerForSounds(
        selectionLayout: LinearLayout,
        cancelLayout: LinearLayout
    ) {
        // A new choice replaces the running timer.
        if (isTimerRunning) timer.cancel()
        timer = object : CountDownTimer(minutesRemaining * 60000, 1000) {
            override fun onFinish() {
                if (PlayingSounds.playingSoundList.size > 0) {
                    PlayingSounds.pauseAllSounds()
                    // A mix paused with the play button already shows the play icon.
                    if (!isSoundStopped) toggleAnimation()
                    isSoundStopped = true
                    // Setting firstClick keeps playButtonVisibility from treating the next single
                    // sound as a first one and flipping the icon again.
                    firstClick = true
                }
                cancelLayout.gone()
                selectionLayout.visible()
                isTimerRunning = false
            }

            override fun onTick(millisUntilFinished: Long) {
                // From here on the field holds milliseconds, which updateTimerText reads.
                minutesRemaining = millisUntilFinished
                updateTimerText()
            }

        }.start()
    }

    /**
     * Splits the milliseconds into whole minutes and leftover seconds and pads each to two digits.
     * For example, 754000 becomes "12 : 34" and 65000 becomes "01 : 05".
     */
    fun updateTimerText() {
        val minutes = minutesRemaining / 60000
        val seconds = minutesRemaining % 60000 / 1000

        var min = minutes.toString()
        var sec = seconds.toString()

        if (min.length != 2) {
            min = "0$min"
        }

        if (sec.length != 2) {
            sec = "0$sec"
        }

        timerText.text = "$min : $sec"
    }

    /**
     * Moving the task to the background instead of finishing the activity keeps the activity and
     * its playing sounds alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    override fun onStart() {
        // While the screen is visible, the notification service is not needed.
        val serviceIntent = Intent(this, NotificationService::class.java)
        stopService(serviceIntent)

        // Sounds may have been paused from the notification, so the icon is brought back in step; a
        // pause made with the play button has already flipped it.
        if (PlayingSounds.allSoundPaused && !isSoundStopped) {
            toggleAnimation()
            isSoundStopped = true
        }
        super.onStart()
    }

    override fun onStop() {
        // The service is started only when something is in the mix. ExoPlayer's Util picks
        // startForegroundService or startService according to the API level.
        if (PlayingSounds.playingSoundList.size > 0) {
            val serviceIntent = Intent(this, NotificationService::class.java)
            Util.startForegroundService(this, serviceIntent)
        }
        super.onStop()
    }

}
