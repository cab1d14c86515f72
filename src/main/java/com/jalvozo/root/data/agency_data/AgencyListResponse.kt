package com.jalvozo.root.data.agency_data

import com.google.gson.annotations.SerializedName

/**
 * Agency list envelope, from the network or the bundled asset. data is null when the key is
 * missing.
 */
data class AgencyListResponse(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("message")
    val message: String?
)
