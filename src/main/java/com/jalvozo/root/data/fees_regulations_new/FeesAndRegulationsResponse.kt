package com.jalvozo.root.data.fees_regulations_new

import com.google.gson.annotations.SerializedName

/**
 * Fees and regulations envelope, from the network or the bundled asset. A key missing from the
 * JSON leaves success false, error_code 0 and the others null.
 */
data class FeesAndRegulationsResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("data")
    val `data`: Data?
)
