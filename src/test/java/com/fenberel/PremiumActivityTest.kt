/*
 * Opens PremiumActivity and checks three things: the texts it fills from the server's entry, the
 * price it gets from the billing library, and that buying or restoring leaves the user unpaid.
 * open() waits until the price text is no longer empty before it returns the activity.
 * prepareDevice clears the user language, so the first test reads the server's default entry.
 */
package com.fenberel

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenberel.objects.UserDatas
import com.fenberel.view.PremiumActivity
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    @Before
    fun setUp() = AppHost.prepareDevice()

    private fun open(): PremiumActivity {
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val price = premium.findViewById<TextView>(R.id.price_section)
        AppHost.waitUntil { price.text.isNotEmpty() }
        return premium
    }

    /**
     * Reads a TextView's text as a String, so it can be compared with plain string literals.
     */
    private fun PremiumActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheServersTextsAndTheStorePriceAndStaysUnpaid() {
        val premium = open()
        // The title is awaited on its own, as it may not yet be filled when the price is.
        AppHost.waitUntil { premium.text(R.id.premium_title) == "Premium" }
        assertEquals("Every sound unlocked", premium.text(R.id.premium_p1))
        assertEquals("Support the makers", premium.text(R.id.premium_p4))
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.premium_p4_layout).visibility)
        // Paragraph four has text and its layout is shown, while the layout of paragraph five is
        // expected to be hidden.
        assertEquals(View.GONE, premium.findViewById<View>(R.id.premium_p5_layout).visibility)
        assertEquals("Get Premium", premium.text(R.id.buy_button))
        assertEquals("Price: $1.99", premium.text(R.id.price_section))

        // Logger drops messages until an adapter is added; AndroidLogAdapter passes them to
        // android.util.Log, which ShadowLog records.
        Logger.addLogAdapter(AndroidLogAdapter())
        premium.findViewById<Button>(R.id.buy_button).performClick()
        // Runs what the click posted to the main looper, so the billing error has been logged
        // before the check.
        AppHost.idleFor(Duration.ZERO)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Billing Error: 101") })
        // The failed purchase must not start any activity for a result.
        assertNull(shadowOf(premium).nextStartedActivityForResult)
        premium.findViewById<Button>(R.id.restore_button).performClick()
        // bp is the activity's billing processor; after restore it must still own no product.
        assertFalse(premium.bp.isPurchased("android.test.purchased"))
        assertTrue(premium.bp.listOwnedProducts().isEmpty())

        premium.findViewById<ImageView>(R.id.close_dialog).performClick()
        assertTrue(premium.isFinishing)
    }

    @Test
    fun keepsItsOwnTextsWhenTheEntryIsNotInTheUsersLanguageOrTheServerIsUnreachable() {
        UserDatas.userLanguage = "tr_TR"
        val premium = open()
        // One second of real time for the server request, then the main looper runs what was
        // posted back.
        Thread.sleep(1000)
        AppHost.idleFor(Duration.ZERO)
        // With tr_TR the server's entry is not applied, so the title keeps the string resource and
        // the first paragraph stays empty.
        assertEquals(premium.getString(R.string.premium_title), premium.text(R.id.premium_title))
        assertEquals("", premium.text(R.id.premium_p1))

        UserDatas.userLanguage = null
        lateinit var offline: PremiumActivity
        // With the server unreachable, opening must throw nothing uncaught, and the title must
        // keep its string resource.
        assertEquals(listOf<Throwable>(), AppHost.uncaughtWhileServerUnreachable { offline = open() })
        assertEquals(premium.getString(R.string.premium_title), offline.text(R.id.premium_title))
    }
}
