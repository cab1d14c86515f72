/*
 * Gson maps a response envelope here: the gender list under data, plus error code, message, status
 * and success flag.
 */
package com.jalvozo.root.data.gender

import com.google.gson.annotations.SerializedName

data class GenderListResponse(
    @SerializedName("data")
    val `data`: List<Gender>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
