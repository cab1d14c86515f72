package com.jalvozo.root.data.faq

import com.google.gson.annotations.SerializedName

/**
 * FAQ list envelope, from the network or the bundled asset. data is null when the key is missing.
 */
data class FaqResponse(
    @SerializedName("data")
    val `data`: List<Faq>?,
    @SerializedName("message")
    val message: String?
)
