/*
 * Holds one desired job's id and title, both nullable, mapped from JSON.
 */
package com.jalvozo.home.data.selected_skills_country

import com.google.gson.annotations.SerializedName

data class ExpatDesiredJob(
    @SerializedName("job_id")
    val jobId: Int?,
    @SerializedName("title")
    val title: String?
)
