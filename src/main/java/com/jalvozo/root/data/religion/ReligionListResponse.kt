/*
 * Response envelope that Gson fills around a list of religion entries.
 */
package com.jalvozo.root.data.religion

import com.google.gson.annotations.SerializedName

/**
 * data is nullable, so a response without a list still parses, and callers must check it before
 * use.
 */
data class ReligionListResponse(
    @SerializedName("data")
    val data: List<ReligionData>?,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
