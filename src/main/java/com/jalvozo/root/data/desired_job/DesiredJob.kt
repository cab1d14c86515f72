package com.jalvozo.root.data.desired_job

import com.google.gson.annotations.SerializedName

/**
 * A job or skill the user can pick. Selection is matched with data-class equality.
 */
data class DesiredJob(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?
)
