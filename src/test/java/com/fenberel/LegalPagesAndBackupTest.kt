/*
 * Opens TermsActivity with each extra that picks a page, and builds the backup agent named in the
 * manifest to check which preferences file it backs up. No AppHost.prepareDevice call is made, as
 * neither test touches the server, the network state or the shared sound and user objects.
 */
package com.fenberel

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper
import android.content.Intent
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.fenberel.view.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LegalPagesAndBackupTest {
    private fun open(extra: String): TermsActivity {
        // The extra's key and value are the same string, the form SettingsActivity starts this
        // screen with in SettingsActivityTest.
        val intent = Intent(RuntimeEnvironment.getApplication(), TermsActivity::class.java).putExtra(extra, extra)
        return Robolectric.buildActivity(TermsActivity::class.java, intent).setup().get()
    }

    @Test
    fun thePrivacyPolicyAndTheTermsShowTheirTitleAndPageAndBackCloses() {
        val privacy = open("privacy_policy")
        assertEquals("Privacy Policy", privacy.findViewById<TextView>(R.id.top_bar_title).text)
        // ShadowWebView records the last URL passed to loadUrl, so no page is fetched.
        assertEquals(
            "https://www.app-terms.example/terms.html",
            shadowOf(privacy.findViewById<WebView>(R.id.terms_webview)).lastLoadedUrl
        )
        assertEquals("Terms of Service", open("terms_of_service").findViewById<TextView>(R.id.top_bar_title).text)

        privacy.findViewById<ImageView>(R.id.terms_back_btn).performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun theRegisteredBackupAgentBacksUpTheUserPreferences() {
        val agentName = RuntimeEnvironment.getApplication().applicationInfo.backupAgentName
        // The agent is built by reflection from its class name through the no-argument
        // constructor, as the backup system builds it.
        val agent = Class.forName(agentName).getDeclaredConstructor().newInstance() as BackupAgentHelper
        // BackupAgentHelper keeps its helpers in its dispatcher's private mHelpers map, keyed by
        // the name each helper was added under.
        val helpers: Map<String, Any> = ReflectionHelpers.getField(agent.dispatcher, "mHelpers")
        val preferences = helpers.getValue("user_uuid") as SharedPreferencesBackupHelper
        // mPrefGroups holds the preference file names the helper was given; exactly one is
        // expected.
        assertEquals(listOf("user_preferences"), ReflectionHelpers.getField<Array<String>>(preferences, "mPrefGroups").toList())
    }
}
