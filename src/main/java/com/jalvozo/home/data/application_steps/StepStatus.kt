/*
 * Holds status strings for five steps; Gson reads each one from its snake_case JSON key, and a
 * field is null when its key is absent.
 */
package com.jalvozo.home.data.application_steps

import com.google.gson.annotations.SerializedName

data class StepStatus (

    @SerializedName("bmet_registration")
    val bmetRegistration: String?,

    @SerializedName("medical_center")
    val medicalCenter: String?,

    @SerializedName("passport_office")
    val passportOffice: String?,

    @SerializedName("select_agency")
    val selectAgency: String?,

    @SerializedName("training_center")
    val trainingCenter: String?
)
