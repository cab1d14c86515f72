/*
 * Groups desired countries and desired jobs; each list, and each element within it, may be null.
 */
package com.jalvozo.home.data.selected_skills_country

import com.google.gson.annotations.SerializedName

data class ExpatSkillsCountriesData(
    @SerializedName("expat_desired_country")
    val expatDesiredCountry: List<ExpatDesiredCountry?>?,
    @SerializedName("expat_desired_job")
    val expatDesiredJob: List<ExpatDesiredJob?>?
)
