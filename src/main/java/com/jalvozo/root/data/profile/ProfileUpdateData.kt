/*
 * Gson-mapped set of profile fields carried by ProfileUpdateResponse, all of them nullable.
 */
package com.jalvozo.root.data.profile

import com.google.gson.annotations.SerializedName

/**
 * Reads full_name in snake_case and has no user id field, so ProfileData cannot stand in for it
 * without remapping keys.
 */
data class ProfileUpdateData(
    @SerializedName("email") val email: String?,
    @SerializedName("email_verified") val emailVerified: Int?,
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("img") val img: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("mobile_verified") val mobileVerified: Int?,
)
