/*
 * Shared constants: two server base URLs, the preferences file name with its backup key, and Long
 * durations named by minutes.
 */
package com.fenberel.util

class AppConstans {
    companion object{
        const val REMOTE_URL = "https://api.soundapp.example/"
        const val LOCALE_URL = "http://203.0.113.16/soundapp/"
        const val PREFS = "user_preferences"
        const val PREFS_BACKUP_KEY = "user_uuid"
        const val TEN_MINUTES = 10L
        const val FIFTEEN_MINUTES = 15L
        const val THIRTY_MINUTES = 30L
        const val FORTY_FIVE_MINUTES = 45L
        const val SIXTY_MINUTES = 60L
    }
}
