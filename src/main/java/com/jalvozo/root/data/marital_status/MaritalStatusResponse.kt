/*
 * Wraps a marital status list response in which every field is nullable, so a key missing from the
 * JSON leaves that field null.
 */
package com.jalvozo.root.data.marital_status

import com.google.gson.annotations.SerializedName

data class MaritalStatusResponse(
    @SerializedName("data")
    val data: List<MaritalStatus>?,
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("success")
    val success: Boolean?
)
