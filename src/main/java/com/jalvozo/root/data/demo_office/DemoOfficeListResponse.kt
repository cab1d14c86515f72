package com.jalvozo.root.data.demo_office

import com.google.gson.annotations.SerializedName

/**
 * DEMO office list envelope, from the network or the bundled asset. data is null when the key is
 * missing.
 */
data class DemoOfficeListResponse(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("message")
    val message: String?
)
