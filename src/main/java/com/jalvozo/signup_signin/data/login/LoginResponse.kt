/*
 * Holds a parsed login reply, pairing the user payload with outcome fields.
 */
package com.jalvozo.signup_signin.data.login

import com.google.gson.annotations.SerializedName

data class LoginResponse (
    @SerializedName("data") val userData: UserData,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("success") val success: Boolean?
)
