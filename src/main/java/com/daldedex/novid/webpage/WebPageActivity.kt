/*
 * Loads the URL in the starting intent's data into the layout's WebView and closes the page
 * through WebPageCloseClickListener. The analytics instance and the WebView are kept in
 * JVM-visible fields.
 */
package com.daldedex.novid.webpage

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.webpage.listeners.WebPageCloseClickListener
import com.daldedex.novid.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Shows the page named by the starting intent's data in a WebView; the close button leaves it.
 */
class WebPageActivity : AppCompatActivity() {
    companion object {
        const val initMarker = 0
    }

    @JvmField var firebaseAnalytics: FirebaseAnalytics? = null
    @JvmField var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        // Firebase.analytics returns the app-wide instance, so it needs no context here.
        firebaseAnalytics = Firebase.analytics
        webView = findViewById(R.id.webView)
        // When the intent carries no data, the WebView loads nothing.
        intent.dataString?.let { webView?.loadUrl(it) }
        findViewById<View>(R.id.closeButton).setOnClickListener(WebPageCloseClickListener(this))
    }
}
