package com.fenberel

import com.fenberel.view.SplashScreen
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a device does: its launcher activity, then the screen that it opens. Prints
 * what the main screen shows. Run with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        AppHost.prepareDevice()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        AppHost.idleFor(Duration.ofSeconds(2))
        val main = AppHost.openMain(shadowOf(splash).nextStartedActivity).get()
        AppHost.catalogueShown(main).forEach(::println)
    }
}
