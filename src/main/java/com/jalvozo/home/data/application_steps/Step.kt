/*
 * Describes one application step parsed from JSON.
 */
package com.jalvozo.home.data.application_steps

import com.google.gson.annotations.SerializedName

/**
 * Only stepStatus is mutable and has no annotation, so Gson fills it from a key named stepStatus,
 * and it can also be set later.
 */
data class Step(
    @SerializedName("api_url")
    val apiUrl: String?,
    @SerializedName("display_sequence")
    val displaySequence: Int?,
    @SerializedName("feature_name")
    val featureName: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("view_tag")
    val viewTag: String?,
    var stepStatus: String?
)
