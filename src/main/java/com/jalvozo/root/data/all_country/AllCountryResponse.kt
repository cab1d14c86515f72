/*
 * Wraps a country list response with its outcome fields: a success flag, status text, numeric
 * error code and message.
 */
package com.jalvozo.root.data.all_country

import com.google.gson.annotations.SerializedName

data class AllCountryResponse(
    @SerializedName("data")
    val `data`: List<Nationality>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
