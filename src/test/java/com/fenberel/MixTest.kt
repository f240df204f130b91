/*
 * Drives the sound tiles and the play button of the main screen, and checks the shared
 * PlayingSounds list and each sound's ExoPlayer. A tap on a free tile adds its sound and starts
 * it, and a second tap removes and stops it. A locked tile opens PremiumActivity, and a tap while
 * offline shows the no-connection dialog; neither adds anything. setUp opens the main screen after
 * prepareDevice, so each test starts with the catalogue loaded and an empty list.
 */
package com.fenberel

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenberel.adapter.SoundAdapter
import com.fenberel.objects.PlayingSounds
import com.fenberel.view.MainActivity
import com.fenberel.view.PremiumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MixTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHost.prepareDevice()
        main = AppHost.openMain().get()
    }

    private fun tap(soundName: String) = AppHost.tile(main, soundName).performClick()

    /**
     * The add or stop icon is set as the view's background, so its resource id is read from the
     * shadow drawable's createdFromResId.
     */
    private fun iconOf(soundName: String) =
        shadowOf(AppHost.tile(main, soundName).findViewById<ImageView>(R.id.sound_add_stop_icon).background).createdFromResId

    @Test
    fun aTapStartsASoundAndASecondTapStopsIt() {
        tap("Rain")
        // Kept before the second tap, because AppHost.sound fails with NoSuchElementException once
        // the sound has left the list.
        val rain = AppHost.sound("Rain")
        assertTrue(rain.exoPlayer.playWhenReady)
        assertEquals(R.drawable.remove_sound_icon, iconOf("Rain"))

        tap("Rain")
        assertTrue(PlayingSounds.playingSoundList.isEmpty())
        // The removed sound's player must also stop, not just leave the list.
        assertFalse(rain.exoPlayer.playWhenReady)
        assertEquals(R.drawable.add_sound_icon, iconOf("Rain"))
    }

    @Test
    fun aRowBoundAgainAsScrollingDoesStillStopsItsSoundAndDropsAnEarlierBadge() {
        tap("Rain")
        val player = AppHost.sound("Rain").exoPlayer
        val rain = AppHost.tile(main, "Rain")
        val thunder = AppHost.tile(main, "Thunder")
        // Each category row is its own RecyclerView with a SoundAdapter, so the tile's parent
        // gives both the row and its adapter.
        val row = rain.parent as RecyclerView
        val adapter = row.adapter as SoundAdapter
        // Scrolling away and back binds Rain's view again; Thunder's view is reused for Forest.
        adapter.bindViewHolder(row.getChildViewHolder(rain) as SoundAdapter.SoundViewHolder, 0)
        // In the Nature row, position 1 is Forest, a free sound, so the holder that showed
        // Thunder's badge must now hide it and show the add icon.
        adapter.bindViewHolder(row.getChildViewHolder(thunder) as SoundAdapter.SoundViewHolder, 1)

        // A click on the rebound Rain view must still reach the player that is playing.
        rain.performClick()
        assertFalse(player.playWhenReady)
        assertEquals(View.GONE, thunder.findViewById<View>(R.id.premiumImage).visibility)
        assertEquals(View.VISIBLE, thunder.findViewById<View>(R.id.sound_add_stop_icon).visibility)
    }

    @Test
    fun aSixthSoundIsRefusedWithADialog() {
        // Six free sounds from three categories; the list stops at five, so Cafe is refused and
        // the limit dialog appears.
        listOf("Rain", "Forest", "Waves", "River", "Waterfall", "Cafe").forEach { tap(it) }
        assertEquals(listOf("Rain", "Forest", "Waves", "River", "Waterfall"), PlayingSounds.playingSoundList.map { it.soundName })
        assertEquals(main.getString(R.string.equal_to_five_string), AppHost.latestDialogTitle())
    }

    @Test
    fun aLockedSoundOpensThePremiumScreen() {
        tap("Thunder")
        assertTrue(PlayingSounds.playingSoundList.isEmpty())
        // nextStartedActivity takes the intent that the tap on the locked tile started.
        assertEquals(PremiumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineATapShowsTheNoConnectionDialog() {
        AppHost.setNetwork(false)
        tap("Rain")
        assertTrue(PlayingSounds.playingSoundList.isEmpty())
        assertEquals(main.getString(R.string.no_conn_title), AppHost.latestDialogTitle())
    }

    @Test
    fun playButtonPausesAndResumesTheMixAndANewSoundResumesIt() {
        tap("Rain")
        tap("Waves")
        val playButton = main.findViewById<ImageView>(R.id.play_button)
        // The first press pauses every player and sets both pause flags; the second press resumes
        // them all.
        playButton.performClick()
        assertTrue(PlayingSounds.allSoundPaused && main.isSoundStopped)
        assertTrue(PlayingSounds.playingSoundList.none { it.exoPlayer.playWhenReady })

        playButton.performClick()
        assertFalse(PlayingSounds.allSoundPaused || main.isSoundStopped)
        assertTrue(PlayingSounds.playingSoundList.all { it.exoPlayer.playWhenReady })

        // Pause again, then add Cafe: the new sound must resume the paused mix, so all three
        // players end up playing.
        playButton.performClick()
        tap("Cafe")
        assertFalse(PlayingSounds.allSoundPaused || main.isSoundStopped)
        assertEquals(3, PlayingSounds.playingSoundList.count { it.exoPlayer.playWhenReady })
    }
}
