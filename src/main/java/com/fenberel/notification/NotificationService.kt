/*
 * Runs a foreground service whose single notification lets the user pause or resume all sounds
 * held in PlayingSounds. onCreate creates the channel and then posts the notification through
 * startForeground. Tapping the notification's action sends an intent back to this service with an
 * "action" extra. onStartCommand then plays or pauses every sound, updates
 * PlayingSounds.allSoundPaused and reposts the notification. updateNotification reads that shared
 * flag on each rebuild to choose which button to show.
 */
package com.fenberel.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.fenberel.R
import com.fenberel.objects.PlayingSounds
import com.fenberel.view.MainActivity

class NotificationService : Service() {

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "com.fenberel.audioplayer"
        /**
         * The same id is passed to every startForeground call, so each rebuilt notification
         * replaces the previous one instead of adding another.
         */
        const val FOREGROUND_ID = 41
        /**
         * 38 and 39 serve both as PendingIntent request codes and as the "action" values that
         * onStartCommand matches.
         */
        const val RC_STOP_PLAYBACK = 38
        const val RC_START_PLAYBACK = 39
        const val RC_MAIN_ACTIVITY = 40
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()

        startForeground(FOREGROUND_ID, updateNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent, which a sticky restart delivers, or a missing extra (defaulting to 0)
        // matches neither branch, so playback and the notification stay unchanged.
        when (intent?.getIntExtra("action", 0)) {

            RC_START_PLAYBACK -> {
                PlayingSounds.playAllSounds()
                // The flag must be set before updateNotification runs, since the rebuilt
                // notification picks its button from it.
                PlayingSounds.allSoundPaused = false
                startForeground(FOREGROUND_ID, updateNotification())
            }

            RC_STOP_PLAYBACK -> {
                PlayingSounds.pauseAllSounds()
                PlayingSounds.allSoundPaused = true
                startForeground(FOREGROUND_ID, updateNotification())

            }
        }
        return START_STICKY
    }

    private fun updateNotification(): Notification {

        val notificationText = getString(R.string.notification_text)


        val contentIntent = Intent(this, MainActivity::class.java)
        val contentPendingIntent =
            PendingIntent.getActivity(this, RC_MAIN_ACTIVITY, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(notificationText)
            .setShowWhen(false)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notify_logo)
            .setContentIntent(contentPendingIntent)

        // The two conditions are complementary, so exactly one action is added: pause while
        // playing, play while paused.
        if (!PlayingSounds.allSoundPaused) {
            val pauseAction = NotificationCompat.Action(
                R.drawable.exo_icon_stop,
                getString(R.string.notification_pause),
                createPlaybackControlPendingIntent(RC_STOP_PLAYBACK)
            )
            notificationBuilder.addAction(pauseAction)
        }

        if (PlayingSounds.allSoundPaused) {
            val playAction = NotificationCompat.Action(
                R.drawable.exo_icon_play,
                getString(R.string.notification_play),
                createPlaybackControlPendingIntent(RC_START_PLAYBACK)
            )
            notificationBuilder.addAction(playAction)
        }
        return notificationBuilder.build()
    }

    private fun createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Fenberel"
            val descriptionText = "Relaxing Sounds"
            // The minimum importance keeps the ongoing notification silent and low in the shade.
            val importance = NotificationManager.IMPORTANCE_MIN
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance).apply {
                description = descriptionText
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(false)

            }
            // Register the channel with the system
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Only Android O and later have channels, and there the channel must exist before
            // startForeground posts to it.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun createPlaybackControlPendingIntent(requestCode: Int): PendingIntent {
        val intent = Intent(this, NotificationService::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("action", requestCode)
        // The play and pause intents differ only in their extras, which do not distinguish
        // PendingIntents. Using a separate request code keeps them distinct. With one shared code,
        // FLAG_UPDATE_CURRENT would overwrite the first intent's extra with the second's.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
