/*
 * Holds one user record that Gson fills from JSON, with each property bound to the snake_case key
 * named in its @SerializedName.
 */
package com.jalvozo.signup_signin.data.pin_verification

import com.google.gson.annotations.SerializedName
import com.jalvozo.signup_signin.data.login.UserSetting

/**
 * Gson sets fields reflectively and does not check Kotlin nullability, so even the non-null userId
 * is not guaranteed by the type. email is typed Any?, so it holds whatever Gson produces for that
 * value.
 */
data class UserSignUpData(
    @SerializedName("email")
    val email: Any?,
    @SerializedName("email_verified")
    val emailVerified: Int?,
    @SerializedName("full_name")
    val fullName: String?,
    @SerializedName("has_password")
    val hasPassword: Boolean?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("login_id")
    val loginId: String?,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("mobile_verified")
    val mobileVerified: Int?,
    @SerializedName("session_key")
    val sessionKey: String?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("user_setting")
    val userSetting: UserSetting?
)
