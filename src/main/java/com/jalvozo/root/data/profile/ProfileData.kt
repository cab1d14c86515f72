/*
 * Gson-mapped user profile record in which every field is nullable, so a key missing from the JSON
 * is left as null.
 */
package com.jalvozo.root.data.profile

import com.google.gson.annotations.SerializedName

/**
 * The keys fullName and userId are camelCase, unlike the snake_case full_name in
 * ProfileUpdateData; the verified flags are Int rather than Boolean.
 */
data class ProfileData(
    @SerializedName("email") val email: String?,
    @SerializedName("email_verified") val emailVerified: Int?,
    @SerializedName("fullName") val fullName: String?,
    @SerializedName("img") val img: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("mobile_verified") val mobileVerified: Int?,
    @SerializedName("userId") val userId: Int?,
)
