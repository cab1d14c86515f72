package com.jalvozo.signup_signin.data

import com.google.gson.annotations.SerializedName

/**
 * The answer to a request for a one-time code (sign-up or password reset). pinData names the
 * account the code was sent for; the code screens send its user_id and username back.
 */
data class RegistrationResponse(
    @SerializedName("data")
    val pinData: PinData,
    @SerializedName("message")
    val message: String
)
