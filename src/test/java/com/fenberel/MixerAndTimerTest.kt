/*
 * Checks the mixer and timer dialogs opened from the main screen's tune and timer buttons. The
 * mixer shows a row for each playing sound, with a volume bar and a delete icon, or only an add
 * button when nothing plays. The timer counts down on the main looper and pauses the mix when it
 * ends. Both dialogs are MaterialDialogs read back through ShadowDialog. The timer checks move
 * Robolectric's clock with idleFor, so fifteen minutes pass at once.
 */
package com.fenberel

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.fenberel.objects.PlayingSounds
import com.fenberel.view.MainActivity
import com.xw.repo.BubbleSeekBar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MixerAndTimerTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHost.prepareDevice()
        main = AppHost.openMain().get()
    }

    private fun open(button: Int): MaterialDialog {
        main.findViewById<ImageView>(button).performClick()
        // The latest dialog is read only after the main looper has run half a second of work
        // posted by the click.
        AppHost.idleFor(Duration.ofMillis(500))
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    @Test
    fun withNothingPlayingTheMixerOnlyOffersTheAddButtonWhichClosesIt() {
        val mixer = open(R.id.tune_button)
        // With nothing playing, the mixer's list stays hidden.
        assertEquals(View.GONE, mixer.findViewById<RecyclerView>(R.id.mixer_adapter).visibility)
        mixer.findViewById<Button>(R.id.add_sound_btn).performClick()
        // After one second of looper time the add button must have dismissed the dialog.
        AppHost.idleFor(Duration.ofSeconds(1))
        assertFalse(mixer.isShowing)
    }

    @Test
    fun mixerBarsSetTheVolumeAndDeleteTakesASoundOut() {
        AppHost.tile(main, "Rain").performClick()
        AppHost.tile(main, "Waves").performClick()
        val mixer = open(R.id.tune_button)
        val rows = mixer.findViewById<RecyclerView>(R.id.mixer_adapter)
        assertEquals(View.GONE, mixer.findViewById<Button>(R.id.add_sound_btn).visibility)
        // The rows appear only as the looper runs, so the test waits for both before reading them.
        AppHost.waitUntil { rows.childCount == 2 }
        val rain = AppHost.sound("Rain")
        val rainRow = rows.getChildAt(0)
        assertEquals("Rain", rainRow.findViewById<TextView>(R.id.sound_name).text)
        // A sound just added is expected to show 70 on its bar.
        assertEquals(70, rainRow.findViewById<BubbleSeekBar>(R.id.sound_list_seekbar).progress)

        rainRow.findViewById<BubbleSeekBar>(R.id.sound_list_seekbar).progress = 35
        // Bar progress 35 must set the player's volume to 0.35, which is progress divided by 100;
        // the 0.001 tolerance absorbs float rounding.
        assertEquals(0.35f, rain.exoPlayer.audioComponent!!.volume, 0.001f)

        rainRow.findViewById<ImageView>(R.id.delete_sound_icon).performClick()
        assertEquals(listOf("Waves"), PlayingSounds.playingSoundList.map { it.soundName })
        assertFalse(rain.exoPlayer.playWhenReady)
        // The deleted sound's row must leave the mixer list too.
        AppHost.waitUntil { rows.childCount == 1 }

        // Deleting the last sound of a paused mix leaves the play icon, and the next sound shows pause.
        main.findViewById<ImageView>(R.id.play_button).performClick()
        // Waves is now the only row, so deleting it empties the mix that the play press has just
        // paused.
        rows.getChildAt(0).findViewById<ImageView>(R.id.delete_sound_icon).performClick()
        assertFalse(AppHost.playButtonShowsPause(main))
        AppHost.tile(main, "Forest").performClick()
        assertTrue(AppHost.playButtonShowsPause(main) && AppHost.sound("Forest").exoPlayer.playWhenReady)
    }

    @Test
    fun aTimerCountsDownCanBeCancelledAndPausesTheMixWhenItEnds() {
        AppHost.tile(main, "Rain").performClick()
        val timer = open(R.id.timer_button)
        timer.findViewById<TextView>(R.id.ten_min).performClick()
        assertEquals(View.VISIBLE, timer.findViewById<View>(R.id.timer_cancel_layout).visibility)
        // One millisecond later the countdown must already read one second under ten minutes, in
        // "MM : SS" form.
        AppHost.idleFor(Duration.ofMillis(1))
        assertEquals("09 : 59", timer.findViewById<TextView>(R.id.countdown_text).text)

        // A second choice replaces the first timer, and cancel stops it.
        timer.findViewById<TextView>(R.id.fifteen_min).performClick()
        timer.findViewById<Button>(R.id.cancel_timer_button).performClick()
        // After cancel, isTimerRunning is false, and the fifteen minutes run next must not pause
        // Rain.
        assertFalse(main.isTimerRunning)
        assertEquals(View.GONE, timer.findViewById<View>(R.id.timer_cancel_layout).visibility)
        AppHost.idleFor(Duration.ofMinutes(15))
        assertTrue(AppHost.sound("Rain").exoPlayer.playWhenReady)

        // A fresh fifteen-minute timer runs to its end: the mix pauses, the play icon returns and
        // the dialog shows the choice of durations again.
        timer.findViewById<TextView>(R.id.fifteen_min).performClick()
        AppHost.idleFor(Duration.ofMinutes(15))
        assertFalse(main.isTimerRunning)
        assertTrue(PlayingSounds.allSoundPaused && main.isSoundStopped)
        assertFalse(AppHost.sound("Rain").exoPlayer.playWhenReady)
        assertFalse(AppHost.playButtonShowsPause(main))
        assertEquals(View.VISIBLE, timer.findViewById<View>(R.id.timer_selection_layout).visibility)

        // A timer that ends on a mix already paused with the play button leaves the play icon.
        val playButton = main.findViewById<ImageView>(R.id.play_button)
        playButton.performClick()
        timer.findViewById<TextView>(R.id.ten_min).performClick()
        // The second press comes after the ten-minute timer has started; when the timer ends, the
        // button must show the play icon.
        playButton.performClick()
        AppHost.idleFor(Duration.ofMinutes(10))
        assertFalse(AppHost.playButtonShowsPause(main))
    }
}
