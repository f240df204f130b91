/*
 * Checks each entry of the settings list: premium, rating, support mail and the two legal pages.
 * setUp sets UserDatas.userMid to "42" before the screen is built, and the mail subjects are
 * expected to end with it in brackets. choose clicks a list position directly. Each test then
 * reads what the click started from the shadow activity or from the latest dialog.
 */
package com.fenberel

import android.content.Intent
import android.widget.ImageView
import android.widget.ListView
import android.widget.RatingBar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.fenberel.objects.UserDatas
import com.fenberel.view.PremiumActivity
import com.fenberel.view.SettingsActivity
import com.fenberel.view.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private lateinit var settings: SettingsActivity

    @Before
    fun setUp() {
        AppHost.prepareDevice()
        UserDatas.userMid = "42"
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun choose(position: Int) {
        // performItemClick calls the list's item click listener with the position as both position
        // and id; no row view is passed.
        settings.findViewById<ListView>(R.id.settings_list).performItemClick(null, position, position.toLong())
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun startedMail(): Intent {
        // Mails go out through a chooser, so the mail intent itself is the chooser's EXTRA_INTENT.
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun listsTheFiveEntriesAndBackCloses() {
        val list = settings.findViewById<ListView>(R.id.settings_list)
        assertEquals(
            listOf("Join Premium", "Rate us", "Support", "Privacy Policy", "Terms of Service"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) }
        )
        // The back button must finish the activity.
        settings.findViewById<ImageView>(R.id.back_btn).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun joinPremiumOpensThePremiumScreenOnlineAndTheNoConnectionDialogOffline() {
        choose(0)
        assertEquals(PremiumActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        AppHost.setNetwork(false)
        choose(0)
        // Offline, the same entry starts nothing and shows the no-connection dialog instead.
        assertNull(shadowOf(settings).nextStartedActivity)
        assertEquals(settings.getString(R.string.no_conn_title), AppHost.latestDialogTitle())
    }

    @Test
    fun supportWritesAMailWithTheUsersMid() {
        choose(2)
        val mail = startedMail()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail's data is a mailto URI, and its scheme-specific part is the address alone.
        assertEquals("support@mail.example", mail.data!!.schemeSpecificPart)
        // The subject carries the mid from setUp: "42" gives "Support(42)".
        assertEquals("Support(42)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun privacyPolicyAndTermsOpenTheLegalPages() {
        choose(3)
        val privacy = shadowOf(settings).nextStartedActivity
        assertEquals(TermsActivity::class.java.name, privacy.component!!.className)
        // Key and value are the same string, the form that LegalPagesAndBackupTest opens
        // TermsActivity with.
        assertEquals("privacy_policy", privacy.getStringExtra("privacy_policy"))
        choose(4)
        assertEquals("terms_of_service", shadowOf(settings).nextStartedActivity.getStringExtra("terms_of_service"))
    }

    private fun rate(stars: Float): MaterialDialog {
        choose(1)
        val rating = latestDialog()
        // The first dialog asks for a rating, and its custom view is the RatingBar set below.
        assertEquals(settings.getString(R.string.title_overview), AppHost.latestDialogTitle())
        (rating.getCustomView() as RatingBar).rating = stars
        rating.getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming replaces it with a follow-up dialog, which is returned for the caller to
        // confirm.
        return latestDialog()
    }

    @Test
    fun aHighRatingGoesOnToTheStore() {
        // 3.5 stars leads to the store dialog and 3 stars to the feedback dialog, so the split
        // lies between those two values.
        val store = rate(3.5f)
        assertEquals(settings.getString(R.string.title_store), AppHost.latestDialogTitle())
        store.getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming starts an intent whose data is the app's store page URI.
        assertEquals("market://details?id=com.fenberel", shadowOf(settings).nextStartedActivity.data.toString())
    }

    @Test
    fun aLowRatingGoesOnToTheFeedbackMail() {
        val feedback = rate(3f)
        assertEquals(settings.getString(R.string.title_feedback), AppHost.latestDialogTitle())
        feedback.getActionButton(WhichButton.POSITIVE).performClick()
        val mail = startedMail()
        assertEquals("support@mail.example", mail.data!!.schemeSpecificPart)
        // The feedback subject uses the same mid: "42" gives "Feedback Mail(42)".
        assertEquals("Feedback Mail(42)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
