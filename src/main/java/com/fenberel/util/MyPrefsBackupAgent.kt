/*
 * Registers a SharedPreferences backup helper for the AppConstans.PREFS file under
 * PREFS_BACKUP_KEY, so Android backup saves and restores those preferences.
 */
package com.fenberel.util

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper
import com.orhanobut.logger.Logger

class MyPrefsBackupAgent : BackupAgentHelper() {

    init {
        val prefsHelper = SharedPreferencesBackupHelper(
            this,
            AppConstans.PREFS
        )
        addHelper(AppConstans.PREFS_BACKUP_KEY, prefsHelper)

        Logger.i(prefsHelper.toString())
    }
}
