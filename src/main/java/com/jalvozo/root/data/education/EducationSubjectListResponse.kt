/*
 * Gson fills this envelope from a subject-list reply: the subjects arrive under "data", alongside
 * an error code, message, status text and success flag.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationSubjectListResponse(
    @SerializedName("data")
    val `data`: List<EducationSubjectData>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
