/*
 * Holds the user record returned after a social sign-in. Gson fills it from JSON whose snake_case
 * keys are mapped to camelCase properties through @SerializedName, and the language setting
 * arrives nested as a UserSetting object.
 */
package com.jalvozo.signup_signin.data.facebook_signin

import com.google.gson.annotations.SerializedName

/**
 * Verification flags and status are Int rather than Boolean, while has_password is a real Boolean;
 * img is the only field declared nullable.
 */
data class SocialLoginData(
    @SerializedName("country_selected")
    val countrySelected: Int,
    @SerializedName("email")
    val email: String,
    @SerializedName("email_verified")
    val emailVerified: Int,
    @SerializedName("full_name")
    val fullName: String,
    @SerializedName("has_password")
    val hasPassword: Boolean,
    @SerializedName("img")
    val img: String?,
    @SerializedName("job_selected")
    val jobSelected: Int,
    @SerializedName("login_id")
    val loginId: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("mobile_verified")
    val mobileVerified: Int,
    @SerializedName("session_key")
    val sessionKey: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("user_setting")
    val userSetting: UserSetting
)
