/*
 * Checks what happens when the main screen goes to the background. With no sounds, nothing is
 * started. With a sound playing, a NotificationService starts; its notification opens MainActivity
 * and has one action that pauses and resumes the mix. Coming back to the screen stops that service
 * and shows the mix as stopped. Every test begins with AppHost.prepareDevice, which empties the
 * shared PlayingSounds list, so no sound carries over from an earlier test.
 */
package com.fenberel

import android.app.Notification
import com.fenberel.notification.NotificationService
import com.fenberel.objects.PlayingSounds
import com.fenberel.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundPlaybackTest {
    @Before
    fun setUp() = AppHost.prepareDevice()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun leavingTheAppWithoutSoundsStartsNoService() {
        // Pause then stop is the order an activity goes through when the user leaves it;
        // nextStartedService is null when nothing was started.
        AppHost.openMain().pause().stop()
        assertNull(app.nextStartedService)
    }

    @Test
    fun theNotificationPausesAndResumesTheMixAndComingBackStopsIt() {
        val controller = AppHost.openMain()
        val main = controller.get()
        AppHost.tile(main, "Rain").performClick()
        controller.pause().stop()
        val started = app.nextStartedService
        assertEquals(NotificationService::class.java.name, started.component!!.className)

        // The service is built from the very intent the activity started, so it sees the same
        // component and extras; create() runs its onCreate before the notification is read.
        val service = Robolectric.buildService(NotificationService::class.java, started).create()
        // Read again on every call, because each press posts a new notification whose single
        // action has swapped its title.
        fun notification(): Notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(notification().contentIntent).savedIntent.component!!.className
        )

        fun pressTheAction(title: String) {
            val action = notification().actions.single()
            assertEquals(title, action.title)
            // Delivers the action's saved intent to onStartCommand, as tapping the button would,
            // with start id 1.
            service.withIntent(shadowOf(action.actionIntent).savedIntent).startCommand(0, 1)
        }
        // Pause, play, pause: each press must find the other title, and the third leaves the mix
        // paused before the screen comes back.
        pressTheAction(main.getString(R.string.notification_pause))
        assertTrue(PlayingSounds.allSoundPaused)
        assertFalse(AppHost.sound("Rain").exoPlayer.playWhenReady)
        pressTheAction(main.getString(R.string.notification_play))
        assertTrue(AppHost.sound("Rain").exoPlayer.playWhenReady)
        pressTheAction(main.getString(R.string.notification_pause))

        // restart runs onRestart, onStart and onResume; the screen must then stop the service and
        // show the play icon, and a second leave-and-return cycle must keep it.
        controller.restart()
        assertEquals(NotificationService::class.java.name, app.nextStoppedService.component!!.className)
        assertTrue(main.isSoundStopped)
        assertFalse(AppHost.playButtonShowsPause(main))
        controller.pause().stop().restart()
        assertFalse(AppHost.playButtonShowsPause(main))
    }
}
