/*
 * Settings screen with five text rows, where the clicked position selects an action. The actions
 * are: open the premium screen when a network is available, show a rating dialog, compose a
 * support email, or open TermsActivity for the privacy policy or the terms. Rows are matched by
 * index only, so the order of listItems must agree with the positions in the click handler.
 * UserDatas.userMid is added to both the feedback mail and support email subjects.
 */
package com.fenberel.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.fenberel.R
import com.fenberel.objects.UserDatas
import com.fenberel.util.hasNetwork
import com.orhanobut.logger.Logger
import com.suddenh4x.ratingdialog.AppRating
import com.suddenh4x.ratingdialog.preferences.MailSettings
import com.suddenh4x.ratingdialog.preferences.RatingThreshold
import kotlinx.android.synthetic.main.settings_layout.*

class SettingsActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_layout)
        // This order fixes positions 0 to 4 in the click listener, so reordering or inserting a
        // row shifts every action.
        val listItems = listOf(
            getString(R.string.settings_join_pre),
            getString(R.string.settings_rate_us),
            getString(R.string.settings_support),
            getString(R.string.settings_privacy_policy),
            getString(R.string.settings_terms)
            )
        val adapter = ArrayAdapter(this, R.layout.settings_list_item, listItems)
        settings_list.adapter = adapter
        Logger.i(UserDatas.userMid.toString())
        settings_list.setOnItemClickListener { _, _, position, _ ->
            when (position) {
                // Only an explicit false shows the no-connection dialog; any other result opens
                // PremiumActivity.
                0 -> (if (hasNetwork(applicationContext) == false){
                    noConnection()
                }else{
                    val intent = Intent(this, PremiumActivity::class.java)
                    startActivity(intent)
                })
                // The dialog is built and shown again on every tap, and the rating threshold
                // decides whether the store texts or the feedback texts configured below follow.
                1 -> AppRating.Builder(this)
                    .setRatingThreshold(RatingThreshold.THREE_AND_A_HALF)
                    .setRateNowButtonTextId(R.string.button_rate_now)
                    .setRateLaterButton(R.string.button_rate_later)
                    .showRateNeverButton(R.string.button_rate_never)
                    .setTitleTextId(R.string.title_overview)
                    .setConfirmButtonTextId(R.string.button_confirm)
                    .setStoreRatingTitleTextId(R.string.title_store)
                    .setStoreRatingMessageTextId(R.string.message_store)
                    .setFeedbackTitleTextId(R.string.title_feedback)
                    .setMailFeedbackMessageTextId(R.string.message_feedback)
                    .setCancelable(true)
                    .setMailSettingsForFeedbackDialog(
                        MailSettings(
                            "support@mail.example",
                            "Feedback Mail(${UserDatas.userMid})"
                        )
                    )
                    .showNow()
                2 -> sendEmail(this)
                3 -> {
                    val intent = Intent(this, TermsActivity::class.java)
                    // Rows 3 and 4 differ only in which extra key they put, and the value repeats
                    // the key.
                    intent.putExtra("privacy_policy","privacy_policy")
                    startActivity(intent)
                }
                4 -> {
                    val intent = Intent(this, TermsActivity::class.java)
                    intent.putExtra("terms_of_service","terms_of_service")
                    startActivity(intent)
                }
            }
        }
        back_btn.setOnClickListener {
            finish()
        }
    }

    private fun sendEmail(context: Context) {
        // ACTION_SENDTO with a mailto Uri limits the choice to apps that handle mail.
        val emailIntent = Intent(
            Intent.ACTION_SENDTO, (
                    Uri.fromParts(
                        "mailto",
                        "support@mail.example",
                        null
                    ))
        )
        // For example, a subject string "Support" and userMid 42 give "Support(42)".
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(R.string.label_email_subject) + "(" + UserDatas.userMid + ")"
        )
        // Shows the chooser every time, even when a default mail app is set.
        startActivity(Intent.createChooser(emailIntent, context.getString(R.string.label_send_email)))
    }

    // Only informs the user; nothing is retried, so the row must be tapped again once a network is
    // back.
    private fun noConnection(){
        MaterialDialog(this)
            .title(R.string.no_conn_title)
            .message(R.string.no_conn_text)
            .positiveButton(R.string.done_text)
            .show()
    }

}
