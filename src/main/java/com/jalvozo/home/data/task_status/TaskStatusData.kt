/*
 * Holds one status string per step (agency, passport, medical, training, registration), filled by
 * Gson from each annotated snake_case key; any absent key leaves its field null.
 */
package com.jalvozo.home.data.task_status

import com.google.gson.annotations.SerializedName

data class TaskStatusData(
    @SerializedName("bmet_registration") val bmetRegistration: String?,
    @SerializedName("medical_center") val medicalCenter: String?,
    @SerializedName("passport_office") val passportOffice: String?,
    @SerializedName("select_agency") val selectAgency: String?,
    @SerializedName("training_center") val trainingCenter: String?
)
