/*
 * Gson fills this envelope from an institute-list reply: the institutes arrive under "data",
 * alongside an error code, message, status text and success flag.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationInstituteListResponse(
    @SerializedName("data")
    val `data`: List<EducationInstituteData>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
