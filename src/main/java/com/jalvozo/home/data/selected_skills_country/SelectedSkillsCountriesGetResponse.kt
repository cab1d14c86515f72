/*
 * Wraps the countries-and-jobs payload with the server's status fields, all of them nullable.
 */
package com.jalvozo.home.data.selected_skills_country

import com.google.gson.annotations.SerializedName

data class SelectedSkillsCountriesGetResponse(
    @SerializedName("data")
    val expatSkillsCountriesData: ExpatSkillsCountriesData?,
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("success")
    val success: Boolean?
)
