/*
 * Replacement for com.suddenh4x.ratingdialog.AppRating, which no registry here serves: a rating
 * flow on material-dialogs. A rating at or above the threshold goes on to the store dialog, a
 * lower one to the feedback dialog, whose button writes a mail.
 */
package com.suddenh4x.ratingdialog

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.suddenh4x.ratingdialog.preferences.MailSettings
import com.suddenh4x.ratingdialog.preferences.RatingThreshold

/**
 * Shows a five-star rating dialog in half-star steps, then hands a rating of 3.5 or more to a
 * store dialog and a lower one to a mail feedback dialog. Unlike the library, it keeps no state:
 * showNow always shows, and the later and never buttons only close the dialog, where the library
 * records that choice in its preferences.
 */
object AppRating {

    class Builder(private val activity: AppCompatActivity) {
        private var ratingThreshold = RatingThreshold.THREE_AND_A_HALF
        private var rateNowButtonTextId = 0
        private var rateLaterButtonTextId = 0
        private var rateNeverButtonTextId = 0
        private var titleTextId = 0
        private var confirmButtonTextId = 0
        private var storeRatingTitleTextId = 0
        private var storeRatingMessageTextId = 0
        private var feedbackTitleTextId = 0
        private var mailFeedbackMessageTextId = 0
        private var cancelable = false
        private var mailSettings: MailSettings? = null

        fun setRatingThreshold(threshold: RatingThreshold) = apply { ratingThreshold = threshold }
        fun setRateNowButtonTextId(id: Int) = apply { rateNowButtonTextId = id }
        fun setRateLaterButton(id: Int) = apply { rateLaterButtonTextId = id }
        fun showRateNeverButton(id: Int) = apply { rateNeverButtonTextId = id }
        fun setTitleTextId(id: Int) = apply { titleTextId = id }
        fun setConfirmButtonTextId(id: Int) = apply { confirmButtonTextId = id }
        fun setStoreRatingTitleTextId(id: Int) = apply { storeRatingTitleTextId = id }
        fun setStoreRatingMessageTextId(id: Int) = apply { storeRatingMessageTextId = id }
        fun setFeedbackTitleTextId(id: Int) = apply { feedbackTitleTextId = id }
        fun setMailFeedbackMessageTextId(id: Int) = apply { mailFeedbackMessageTextId = id }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setMailSettingsForFeedbackDialog(settings: MailSettings) = apply { mailSettings = settings }

        fun showNow() {
            val ratingBar = RatingBar(activity).apply {
                numStars = 5
                stepSize = 0.5f
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            MaterialDialog(activity)
                .title(titleTextId)
                .customView(view = ratingBar)
                .positiveButton(confirmButtonTextId) {
                    if (ratingBar.rating >= ratingThreshold.stars) showStoreDialog() else showFeedbackDialog()
                }
                .negativeButton(rateLaterButtonTextId)
                .neutralButton(rateNeverButtonTextId)
                .cancelable(cancelable)
                .show()
        }

        private fun showStoreDialog() {
            MaterialDialog(activity)
                .title(storeRatingTitleTextId)
                .message(storeRatingMessageTextId)
                .positiveButton(rateNowButtonTextId) {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                    )
                }
                .negativeButton(rateLaterButtonTextId)
                .cancelable(cancelable)
                .show()
        }

        private fun showFeedbackDialog() {
            MaterialDialog(activity)
                .title(feedbackTitleTextId)
                .message(mailFeedbackMessageTextId)
                .positiveButton(confirmButtonTextId) {
                    val mail = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailSettings?.mailAddress, null))
                        .putExtra(Intent.EXTRA_SUBJECT, mailSettings?.subject)
                    activity.startActivity(Intent.createChooser(mail, null))
                }
                .negativeButton(rateLaterButtonTextId)
                .cancelable(cancelable)
                .show()
        }
    }
}
