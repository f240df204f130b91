/*
 * Checks the category list of the main screen against the local server's catalogue: names and
 * tiles per category, the locked badge, Turkish names for a Turkish user, the offline layout with
 * its retry button, and a server that cannot be reached. The h1000dp qualifier gives a screen tall
 * enough for every row to be laid out, since a RecyclerView only creates children for positions it
 * shows.
 */
package com.fenberel

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenberel.objects.UserDatas
import com.fenberel.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class CatalogueTest {
    @Before
    fun setUp() = AppHost.prepareDevice()

    /**
     * A tile counts as locked when its premiumImage layout is visible.
     */
    private fun badgeShown(main: MainActivity, soundName: String) =
        AppHost.tile(main, soundName).findViewById<RelativeLayout>(R.id.premiumImage).visibility == View.VISIBLE

    @Test
    fun showsTheCategoriesWithTheirSoundsAndBadgesLockedSounds() {
        val main = AppHost.openMain().get()
        assertEquals(
            listOf("Nature: Rain, Forest, Thunder", "Water: Waves, River, Waterfall", "City: Cafe, Train"),
            AppHost.catalogueShown(main)
        )
        assertEquals(true, badgeShown(main, "Thunder"))
        assertEquals(false, badgeShown(main, "Rain"))
        // Once the catalogue has loaded, the loading animation must be hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.animation_view).visibility)
    }

    @Test
    fun showsTurkishNamesForTurkishAndUnlocksForPremiumUsers() {
        // Both are set before the screen opens, so they are in place when it loads the catalogue.
        UserDatas.userLanguage = "tr_TR"
        UserDatas.isPremiumUser = 1
        val main = AppHost.openMain().get()
        // With premium set to 1, Thunder in its Turkish name loses the badge it shows for a free
        // user in the first test.
        assertEquals("Doğa: Yağmur, Orman, Gök Gürültüsü", AppHost.catalogueShown(main)[0])
        assertEquals(false, badgeShown(main, "Gök Gürültüsü"))
    }

    @Test
    fun offlineStartShowsTheNoConnectionLayoutAndRetryLoadsOnceOnline() {
        AppHost.setNetwork(false)
        // Built directly, not with openMain, because openMain waits for rows that an offline start
        // never shows and would time out after ten seconds.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.category_recycler_view)
        val noConnection = main.findViewById<View>(R.id.no_conn_layout)
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.GONE, main.findViewById<FrameLayout>(R.id.bottom_menu).visibility)
        assertEquals(View.VISIBLE, noConnection.visibility)

        // A retry while still offline must keep the no-connection layout.
        main.findViewById<Button>(R.id.no_conn_btn).performClick()
        assertEquals(View.VISIBLE, noConnection.visibility)

        AppHost.setNetwork(true)
        main.findViewById<Button>(R.id.no_conn_btn).performClick()
        AppHost.waitUntil { list.childCount > 0 }
        assertEquals(View.GONE, noConnection.visibility)
        assertEquals(View.VISIBLE, main.findViewById<FrameLayout>(R.id.bottom_menu).visibility)
    }

    @Test
    fun anUnreachableServerLeavesTheLoadingAnimationWithoutACrash() {
        lateinit var main: MainActivity
        // The closed port makes every request fail. The list must stay empty, the animation must
        // stay visible, and no exception may reach the default handler.
        val uncaught = AppHost.uncaughtWhileServerUnreachable {
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }
        assertEquals(listOf<Throwable>(), uncaught)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.animation_view).visibility)
    }
}
