/*
 * Gson-mapped envelope that wraps a ProfileData together with error_code, message and status.
 */
package com.jalvozo.root.data.profile

import com.google.gson.annotations.SerializedName

/**
 * success is a non-null Boolean, so if the key is missing it keeps the JVM default of false.
 */
data class ProfileDetailsResponse(
    @SerializedName("data") val data: ProfileData?,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("success") val success: Boolean,
)
