/*
 * Replacement for the settings types of com.suddenh4x.ratingdialog, which no registry here serves.
 */
package com.suddenh4x.ratingdialog.preferences

class MailSettings(val mailAddress: String, val subject: String)

enum class RatingThreshold(val stars: Float) {
    THREE_AND_A_HALF(3.5f)
}
