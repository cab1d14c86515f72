package com.jalvozo.root.data.desired_job

import com.google.gson.annotations.SerializedName

/**
 * data is null when the key is missing from the response.
 */
data class DesiredJobResponse(
    @SerializedName("data")
    val `data`: List<DesiredJob>?
)
