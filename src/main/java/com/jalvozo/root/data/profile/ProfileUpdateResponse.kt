/*
 * Gson-mapped envelope that wraps ProfileUpdateData together with error_code, message and status.
 */
package com.jalvozo.root.data.profile

import com.google.gson.annotations.SerializedName

/**
 * Unlike ProfileDetailsResponse, success here is Boolean?, so callers must treat null as a
 * separate case from true and false.
 */
data class ProfileUpdateResponse(
    @SerializedName("data") val data: ProfileUpdateData?,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("success") val success: Boolean?,
)
