package com.jalvozo.signup_signin.ui.signin

import android.os.Bundle
import android.util.Log
import com.jalvozo.root.data.SocialMedia
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import org.json.JSONException

/**
 * Receives the Facebook login of SignInActivity. On success it reads the account's id, name and
 * email from the Graph API and sends them as a social login; cancel and error are only logged.
 */
class SignInWithFaceBookCallback(private val activity: SignInActivity) : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult) {
        val request = GraphRequest.newMeRequest(result.accessToken) { `object`, _ ->
            try {
                // getString throws when the account has no email; no login request is sent then.
                val socialMediaItem = SocialMedia()
                socialMediaItem.social_media = "facebook"
                socialMediaItem.social_id = `object`.getString("id")
                socialMediaItem.email = `object`.getString("email")
                socialMediaItem.full_name = `object`.getString("name")
                activity.showProgressBar()
                activity.sendSocialMediaLoginRequestNow(socialMediaItem)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,link")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onCancel() {
        Log.d("FaceBookLogin", "onCancel")
    }

    override fun onError(error: FacebookException) {
        error.printStackTrace()
    }
}
