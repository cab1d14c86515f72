/*
 * Wraps a task-status reply that Gson fills from the annotated keys; the payload under "data" may
 * be null.
 */
package com.jalvozo.home.data.task_status

import com.google.gson.annotations.SerializedName

data class TaskStatusResponse(
    @SerializedName("data") val taskStatusData: TaskStatusData?,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("message") val message: String,
    @SerializedName("status") val status: String,
    @SerializedName("success") val success: Boolean
)
