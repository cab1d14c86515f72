/*
 * Models an error reply that Gson fills from the annotated keys; every field is nullable, so any
 * absent key is left null.
 */
package com.jalvozo.home.data.temp

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("errors") val errors: Errors?,
    @SerializedName("message") val message: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("success") val success: Boolean?
)
