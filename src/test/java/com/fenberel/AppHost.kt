package com.fenberel

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import coil.util.CoilContentProvider
import com.android.vending.billing.InAppBillingServiceStandIn
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The host's part of a device: the server stand-in, an ANDROID_ID, the store's billing service,
 * and a main looper that runs while the app's background requests finish.
 */
object AppHost {
    const val SERVER_PROPERTY = "fenberel.server.url"

    fun prepareDevice() {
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
