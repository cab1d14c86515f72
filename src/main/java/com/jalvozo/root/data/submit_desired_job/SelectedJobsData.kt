/*
 * Pairs a user_id with a job array of job_id objects, which Gson maps from selectedJob.
 */
package com.jalvozo.root.data.submit_desired_job

import com.google.gson.annotations.SerializedName

data class SelectedJobsData(
    @SerializedName("job")
    val selectedJob: List<SelectedJob>,
    @SerializedName("user_id")
    val userId: Int
)
