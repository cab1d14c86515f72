package com.jalvozo.signup_signin.ui.privacy_policy

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import com.jalvozo.root.BaseActivity
import com.jalvozo.signup_signin.R

/**
 * Shows a web page, such as the privacy policy or the terms of service, under its title. The
 * extras are the ones Actions.navigateToViewInWebViewActivity puts: nTitle is the title and nPath
 * the page's address.
 */
class ViewInWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_in_web_view)
        initStatusBar()
        initBackToolBar()
        // A missing title leaves the layout's default text.
        intent.getStringExtra("nTitle")?.let { findViewById<AppCompatTextView>(R.id.toolBarTitle).text = it }

        // The progress bar shows while a page loads.
        val progressBar: ContentLoadingProgressBar = findViewById(R.id.progress_circular)
        val webView: WebView = findViewById(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        intent.getStringExtra("nPath")?.let { webView.loadUrl(it) }
    }
}
