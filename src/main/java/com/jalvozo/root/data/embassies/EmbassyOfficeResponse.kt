/*
 * Gson-mapped response envelope that wraps the Data payload together with an error_code, a
 * message, a status string and a success flag.
 */
package com.jalvozo.root.data.embassies

import com.google.gson.annotations.SerializedName

data class EmbassyOfficeResponse(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
