package com.jalvozo.signup_signin.data

import com.google.gson.annotations.SerializedName

/**
 * The account a one-time code was sent for, as the server names it.
 */
data class PinData(
    @SerializedName("user_id")
    val user_id: Int,
    @SerializedName("username")
    val username: String
)
