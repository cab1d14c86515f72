/*
 * Gson fills this envelope from a board-list reply: the boards arrive under "data", alongside an
 * error code, message, status text and success flag.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationBoardListResponse(
    @SerializedName("data")
    val `data`: List<EducationBoardData>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
