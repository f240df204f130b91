/*
 * Shows a splash screen while it loads or creates a per-install UUID kept in private preferences,
 * stores the system locale, and asks the API for the user matching that UUID and the Android ID.
 * If the server returns no body, it asks the server to create the user. Either reply fills fields
 * in UserDatas. The move to MainActivity is timed separately, two seconds after onCreate, so it
 * does not wait for these network replies.
 */
package com.fenberel.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat
import com.fenberel.data.dao.User
import com.fenberel.data.retrofit.ApiClient
import com.fenberel.objects.UserDatas
import com.fenberel.util.AppConstans
import com.fenberel.util.MyPrefsBackupAgent
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import java.util.Locale
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreen : AppCompatActivity() {
    private var uniqueID: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.addLogAdapter(AndroidLogAdapter())
        // sharedPref is lateinit, so it must be set here before the preference helpers below read
        // it.
        sharedPref = this.getSharedPreferences(AppConstans.PREFS, Context.MODE_PRIVATE)
        val androidID: String? =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // A random UUID is generated once and kept in preferences afterwards
        when (getSharedPrefString("user_uuid")) {
            // null means no UUID is stored yet, as on first launch or after app data is cleared.
            null -> {
                uniqueID = UUID.randomUUID().toString()
                saveToSharedPref("user_uuid", uniqueID!!)
                MyPrefsBackupAgent()
                Logger.i("NULL = $uniqueID")
            }
            else -> {
                uniqueID = getSharedPrefString("user_uuid")
                Logger.i("NOT NULL = $uniqueID")
            }
        }

        // Resources.getSystem gives the device configuration, and index 0 is the most preferred
        // locale, stored via toString in a form such as "en_US".
        val currentLocale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        UserDatas.userLanguage = currentLocale?.toString()

        // getUser only enqueues the request and returns at once, so startActivity runs without
        // waiting for its callback.
        getUser(uniqueID!!,androidID!!)
        startActivity()
    }


    private fun startActivity() {
        // Handler() binds to the looper of the calling thread, which in onCreate is the main
        // thread; finish removes the splash from the back stack.
        Handler().postDelayed({
            val i = Intent(this, MainActivity::class.java)
            startActivity(i)
            finish()
        }, 2000)
    }

    /**
     * The created user's mid is kept for support mails.
     */
    private fun createUser(uuid: String,aid: String) {
        ApiClient.apiClient.createUser(uuid,aid).enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                val user: User? = response.body()
                Logger.i(user.toString())
                // Only mid is set here; isPremiumUser keeps whatever value it already had.
                UserDatas.userMid = user?.mid
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                Logger.e(t.message.toString())
            }
        })
    }

    private fun getUser(uuid: String,aid: String) {
        ApiClient.apiClient.getUser(uuid,aid).enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                val user: User? = response.body()
                Logger.i("$user , $uuid ve $aid")
                // Retrofit also gives a null body for non-2xx responses, so an error reply leads
                // to a create request as well.
                if (user == null) {
                    createUser(uuid, aid)
                }else{
                    UserDatas.isPremiumUser = user.isPremiumUser
                    UserDatas.userMid = user.mid
                }
            }
            override fun onFailure(call: Call<User>, t: Throwable) {
                Logger.e(t.message.toString())
            }
        })
    }


    private fun saveToSharedPref(KEY_NAME: String, value: String) {
        val edit: SharedPreferences.Editor = sharedPref.edit()
        edit.putString(KEY_NAME, value)
        // apply writes to disk in the background, but the new value can be read back at once.
        edit.apply()
    }

    private fun getSharedPrefString(KEY_NAME: String): String? {
        return sharedPref.getString(KEY_NAME, null)
    }

    private lateinit var sharedPref: SharedPreferences
}
