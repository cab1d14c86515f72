/*
 * Wraps a Gson-parsed reply about application steps: the step payload under data, plus an error
 * code, message, status and success flag.
 */
package com.jalvozo.home.data.application_steps

import com.google.gson.annotations.SerializedName

data class ApplicationStepsResponse(

    @SerializedName("data")
    val stepData: StepData,

    @SerializedName("error_code")
    val errorCode: Int?,

    @SerializedName("message")
    val message: String?,

    @SerializedName("status")
    val status: String?,

    @SerializedName("success")
    val success: Boolean?

)
