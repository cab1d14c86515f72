/*
 * Carries the signed-in user's profile, verification flags, organisation link and settings as
 * parsed from the reply's "data" object.
 */
package com.jalvozo.signup_signin.data.login

import com.google.gson.annotations.SerializedName

data class UserData (
    @SerializedName("country_selected") val countrySelected: Int,
    @SerializedName("email") val email: String,
    @SerializedName("email_verified") val emailVerified: Int,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("has_password") val hasPassword: Boolean,
    @SerializedName("img") val img: String,
    @SerializedName("job_selected") val jobSelected: Int,
    @SerializedName("login_id") val loginId: String,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("mobile_verified") val mobileVerified: Int,
    @SerializedName("org_id") val orgId: Int,
    @SerializedName("org_verified") val orgVerified: Int,
    @SerializedName("session_key") val sessionKey: String?,
    @SerializedName("status") val status: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("user_setting") val userSetting: UserSetting?
)
