package com.jalvozo.root.data.medical_centre

import com.google.gson.annotations.SerializedName

/**
 * Medical centre list envelope, from the network or the bundled asset. data is null when the key
 * is missing.
 */
data class MedicalCentreListResponse(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("message")
    val message: String?
)
