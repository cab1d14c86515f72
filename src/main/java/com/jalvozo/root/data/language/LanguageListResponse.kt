/*
 * Wraps a language list response: Gson fills data with LanguageData entries, alongside the
 * error_code, message, status and success fields.
 */
package com.jalvozo.root.data.language

import com.google.gson.annotations.SerializedName

data class LanguageListResponse(
    @SerializedName("data")
    val data: List<LanguageData>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
