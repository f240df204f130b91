package com.fenberel

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import coil.util.CoilContentProvider
import com.android.vending.billing.InAppBillingServiceStandIn
import com.fenberel.objects.PlayingSounds
import com.fenberel.objects.UserDatas
import com.fenberel.view.MainActivity
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The host's part of a device: the server stand-in, an ANDROID_ID, the store's billing service,
 * and a main looper that runs while the app's background requests finish.
 */
object AppHost {
    const val SERVER_PROPERTY = "fenberel.server.url"

    fun prepareDevice() {
        // A new process starts with the app's objects empty.
        PlayingSounds.playingSoundList.clear()
        PlayingSounds.allSoundPaused = false
        UserDatas.isPremiumUser = 0
        UserDatas.userMid = null
        UserDatas.userLanguage = null
        if (System.getProperty(SERVER_PROPERTY) == null) startServer()
        val app = RuntimeEnvironment.getApplication()
        // A device creates the content providers of the manifest; Robolectric leaves that to its host.
        Robolectric.setupContentProvider(CoilContentProvider::class.java)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "InAppBillingService"),
            InAppBillingServiceStandIn()
        )
    }

    private fun startServer() {
        val port = ServerSocket(0).use { it.localPort }
        val server = ProcessBuilder("python3", "stubs/server.py", port.toString())
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        waitUntil { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        System.setProperty(SERVER_PROPERTY, "http://127.0.0.1:$port/")
    }

    /**
     * Runs [visit] while the server's address leads to a closed port, then gives its requests a
     * second to fail. Returns what the app threw uncaught meanwhile, which on a device ends it.
     */
    fun uncaughtWhileServerUnreachable(visit: () -> Unit): List<Throwable> {
        val server = System.getProperty(SERVER_PROPERTY)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val uncaught = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        System.setProperty(SERVER_PROPERTY, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        try {
            visit()
            Thread.sleep(1000)
            ShadowLooper.idleMainLooper()
        } finally {
            System.setProperty(SERVER_PROPERTY, server)
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        return uncaught
    }

    @Suppress("DEPRECATION")
    fun setNetwork(connected: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            if (connected) ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            ) else null
        )
    }

    /** Opens the main screen, with the intent that started it if any, and waits for its catalogue. */
    fun openMain(intent: Intent? = null): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val categories = controller.get().findViewById<RecyclerView>(R.id.category_recycler_view)
        waitUntil { categories.childCount > 0 }
        return controller
    }

    /** Each category row that the main screen shows: its name and its sound tiles. */
    private fun rowsShown(main: MainActivity): List<Pair<CharSequence, List<View>>> {
        val categories = main.findViewById<RecyclerView>(R.id.category_recycler_view)
        return (0 until categories.childCount).map { categories.getChildAt(it) }.map { row ->
            val sounds = row.findViewById<RecyclerView>(R.id.sound_recycler_view)
            row.findViewById<TextView>(R.id.sound_category).text to (0 until sounds.childCount).map { sounds.getChildAt(it) }
        }
    }

    private fun nameOf(tile: View) = tile.findViewById<TextView>(R.id.sound_name).text

    /** What the main screen shows, one line a category: "Nature: Rain, Forest". */
    fun catalogueShown(main: MainActivity) = rowsShown(main).map { (name, tiles) -> "$name: " + tiles.joinToString { nameOf(it) } }

    fun tile(main: MainActivity, soundName: String) = rowsShown(main).flatMap { it.second }.first { nameOf(it) == soundName }

    fun latestDialogTitle(): CharSequence = ShadowDialog.getLatestDialog()
        .findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text

    /** Whether the play button shows the pause icon, on which play_to_pause_anim ends. */
    fun playButtonShowsPause(main: MainActivity): Boolean {
        val icon = main.findViewById<ImageView>(R.id.play_button).drawable as? AnimatedVectorDrawableCompat ?: return false
        val animation = icon.javaClass.superclass.getDeclaredField("mDelegateDrawable").apply { isAccessible = true }.get(icon)
        return shadowOf(animation as Drawable).createdFromResId == R.drawable.play_to_pause_anim
    }

    fun sound(name: String) = PlayingSounds.playingSoundList.first { it.soundName == name }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (Looper.myLooper() == Looper.getMainLooper()) ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)
}
