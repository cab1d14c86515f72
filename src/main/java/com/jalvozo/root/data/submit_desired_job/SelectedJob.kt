/*
 * One job_id entry in the job array; unlike country_id, the id is non-null.
 */
package com.jalvozo.root.data.submit_desired_job

import com.google.gson.annotations.SerializedName

data class SelectedJob(
    @SerializedName("job_id")
    val jobId: Int
)
