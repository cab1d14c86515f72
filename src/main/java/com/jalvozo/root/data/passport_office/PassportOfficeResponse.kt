package com.jalvozo.root.data.passport_office

import com.google.gson.annotations.SerializedName

/**
 * Passport office list envelope, from the network or the bundled asset. data is null when the key
 * is missing.
 */
data class PassportOfficeResponse(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("message")
    val message: String?
)
