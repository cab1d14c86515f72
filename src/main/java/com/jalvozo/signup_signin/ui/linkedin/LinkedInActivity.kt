package com.jalvozo.signup_signin.ui.linkedin

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalvozo.root.BaseActivity
import com.jalvozo.signup_signin.R
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import org.json.JSONException
import org.json.JSONObject

/**
 * LinkedIn sign-in (OAuth 2.0) in a web view. LinkedIn's authorization page redirects to
 * REDIRECT_URI with a code; the code is exchanged for an access token, which is stored under
 * "accessToken" in the "linkedin_user_info" preferences. The sign-in and sign-up screens read it
 * from there when this activity finishes with RESULT_OK.
 */
class LinkedInActivity : BaseActivity() {

    companion object {
        private const val CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID"
        private const val CLIENT_SECRET = "YOUR_LINKEDIN_CLIENT_SECRET"
        private const val REDIRECT_URI = "https://localhost/linkedin/callback"
        private const val STATE = "jalvozo"
        private const val SCOPE = "r_liteprofile r_emailaddress"
        private const val AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization"
        private const val ACCESS_TOKEN_URL = "https://www.linkedin.com/oauth/v2/accessToken"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_linked_in)
        initStatusBar()
        initBackToolBar()

        val webView: WebView = findViewById(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // LinkedIn's own pages load in the web view; only the redirect is taken here.
                if (url == null || !url.startsWith(REDIRECT_URI)) return false
                val uri = Uri.parse(url)
                val code = uri.getQueryParameter("code")
                // Without a code (the user declined) or with another state, the sign-in ends here.
                if (code == null || uri.getQueryParameter("state") != STATE) finish()
                else GetAccessTokenAsyncTask().execute(code)
                return true
            }
        }
        webView.loadUrl(getAuthorizationUrl())
    }

    private fun getAuthorizationUrl(): String {
        return Uri.parse(AUTHORIZATION_URL).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", CLIENT_ID)
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("state", STATE)
            .appendQueryParameter("scope", SCOPE)
            .build().toString()
    }

    inner class GetAccessTokenAsyncTask : AsyncTask<String, Void, JSONObject>() {
        override fun doInBackground(vararg params: String?): JSONObject? {
            try {
                val body = "grant_type=authorization_code&code=" + URLEncoder.encode(params[0], "UTF-8") +
                        "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8") +
                        "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET
                val connection: HttpsURLConnection = URL(ACCESS_TOKEN_URL).openConnection() as HttpsURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray()) }
                return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (ioException: IOException) {
                Log.e("ApiTesting", "GetAccessTokenAsyncTask Error Http response " + ioException.localizedMessage)
            } catch (jsonException: JSONException) {
                Log.e("ApiTesting", "GetAccessTokenAsyncTask Error Parsing json " + jsonException.localizedMessage)
            }
            return null
        }

        override fun onPostExecute(result: JSONObject?) {
            // Without a token the result stays RESULT_CANCELED and the caller does nothing.
            val accessToken = result?.optString("access_token")
            if (!accessToken.isNullOrEmpty()) {
                getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE).edit()
                    .putString("accessToken", accessToken).apply()
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }
}
