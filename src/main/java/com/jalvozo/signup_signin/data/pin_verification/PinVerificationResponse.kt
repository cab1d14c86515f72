package com.jalvozo.signup_signin.data.pin_verification

import com.google.gson.annotations.SerializedName

/**
 * The answer to a sign-up code. userSignUpData is null when "data" is missing.
 */
data class PinVerificationResponse(
    @SerializedName("data")
    val userSignUpData: UserSignUpData?
)
