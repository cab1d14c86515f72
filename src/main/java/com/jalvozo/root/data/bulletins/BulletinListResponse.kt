package com.jalvozo.root.data.bulletins

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "data" fills bulletinData; it is null when the key is missing.
 */
data class BulletinListResponse(
    @SerializedName("data")
    val bulletinData: Data?
)
