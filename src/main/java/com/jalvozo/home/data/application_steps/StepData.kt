/*
 * Pairs the step list from feature_list with the status object from feature_status.
 */
package com.jalvozo.home.data.application_steps

import com.google.gson.annotations.SerializedName

data class StepData(

    @SerializedName("feature_list")
    val stepList: MutableList<Step>,

    @SerializedName("feature_status")
    val stepStatus: StepStatus?
)
