/*
 * Bundles a social login's possibly null response with its common response and social media
 * source.
 */
package com.jalvozo.signup_signin.data

import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.SocialMedia
import com.jalvozo.signup_signin.data.facebook_signin.SocialLoginResponse

data class UserSocialLoginData (
    val socialLoginResponse: SocialLoginResponse?,
    val commonResponse: CommonResponse,
    val socialMedia: SocialMedia
)
