package com.jalvozo.home.data.emergency_contact

import com.google.gson.annotations.SerializedName

/**
 * Emergency contact list envelope, from the network or the bundled asset. data is null when the
 * key is missing.
 */
data class EmergencyContactListResponse(
    @SerializedName("data")
    val `data`: List<EmergencyContactData>?,
    @SerializedName("message")
    val message: String?
)
