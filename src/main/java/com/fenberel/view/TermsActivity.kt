/*
 * Shows a legal page in a WebView on a dark background. The title depends on which intent extra
 * was passed. Both extras load the same page. If neither extra is present, nothing is loaded and
 * the layout's own title stays. If both are present, the terms title replaces the privacy title.
 */
package com.fenberel.view

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenberel.R

class TermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.terms_layout)
        val pPolicy = intent.getStringExtra("privacy_policy")
        val tOfService = intent.getStringExtra("terms_of_service")

        if (pPolicy != null){
            findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.settings_privacy_policy)
            findViewById<WebView>(R.id.terms_webview).setBackgroundColor(Color.parseColor("#141E30"))
            findViewById<WebView>(R.id.terms_webview).loadUrl("https://www.app-terms.example/terms.html")
        }

        if (tOfService != null){
            findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.settings_terms)
            findViewById<WebView>(R.id.terms_webview).setBackgroundColor(Color.parseColor("#141E30"))
            findViewById<WebView>(R.id.terms_webview).loadUrl("https://www.app-terms.example/terms.html")
        }

        // The back icon only closes this activity and returns to the caller.
        findViewById<ImageView>(R.id.terms_back_btn).setOnClickListener { finish() }
    }
}
