/*
 * Robolectric tests that check SplashScreen through the shared preferences it writes, the user
 * service reached through ApiClient, and the UserDatas fields it fills. The first test launches
 * the splash once and expects three things: a saved uuid, userLanguage en_US, and the server
 * knowing that uuid. It then expects MainActivity to start only once the delay has run. The second
 * test launches twice, clearing userMid between launches, and expects the uuid to stay and mid to
 * match the server's record.
 */
package com.fenberel

import android.content.Context
import com.fenberel.data.retrofit.ApiClient
import com.fenberel.objects.UserDatas
import com.fenberel.view.MainActivity
import com.fenberel.view.SplashScreen
import java.time.Duration
import org.junit.Assert.assertEquals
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
class SplashScreenTest {
    @Before
    fun setUp() = AppHost.prepareDevice()

    private fun savedUuid() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("user_uuid", null)

    /**
     * A blocking Retrofit call; body() is null when there is no user for the uuid, so callers can
     * poll it until registration lands.
     */
    private fun lookUp(uuid: String) = ApiClient.apiClient.getUser(uuid, "a1b2c3d4e5f60718").execute().body()

    @Test
    fun firstStartRegistersTheInstallAndOpensTheMainScreenAfterTwoSeconds() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val uuid = savedUuid()!!
        assertEquals("en_US", UserDatas.userLanguage)

        AppHost.waitUntil { lookUp(uuid) != null }
        // These two steps bracket a two-second delay: no activity has started after 1900 ms, and
        // MainActivity has started after 100 ms more.
        AppHost.idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)
        AppHost.idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterStartKeepsTheUuidAndCopiesTheRegisteredUser() {
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val uuid = savedUuid()!!
        AppHost.waitUntil { UserDatas.userMid != null }
        // The next start is a new process.
        UserDatas.userMid = null

        Robolectric.buildActivity(SplashScreen::class.java).setup()
        AppHost.waitUntil { UserDatas.userMid != null }
        assertEquals(uuid, savedUuid())
        assertEquals(lookUp(uuid)!!.mid, UserDatas.userMid)
        assertEquals(0, UserDatas.isPremiumUser)
    }
}
