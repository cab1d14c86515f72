/*
 * Wraps a skill-level list response: Gson fills data with LanguageLevelData entries, alongside the
 * error_code, message, status and success fields.
 */
package com.jalvozo.root.data.language

import com.google.gson.annotations.SerializedName

data class LanguageLevelListResponse(
    @SerializedName("data")
    val data: List<LanguageLevelData>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
