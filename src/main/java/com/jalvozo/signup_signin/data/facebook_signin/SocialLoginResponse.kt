/*
 * Wraps a social sign-in reply, with the user record under the data key and the outcome fields
 * beside it.
 */
package com.jalvozo.signup_signin.data.facebook_signin

import com.google.gson.annotations.SerializedName

/**
 * Only the data field is non-null; the other five fields are nullable.
 */
data class SocialLoginResponse(
    @SerializedName("data")
    val socialLoginData: SocialLoginData,
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("next")
    val next: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("success")
    val success: Boolean?
)
