/*
 * Response envelope with success, status, error_code and message around a nullable Data that holds
 * the training-centre lists.
 */
package com.jalvozo.root.data.training_centre

import com.google.gson.annotations.SerializedName

data class TrainingCentreListResponse(
    @SerializedName("data")
    val data: Data?,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
