/*
 * Holds one desired country's id, title and code, each nullable and mapped from its JSON key.
 */
package com.jalvozo.home.data.selected_skills_country

import com.google.gson.annotations.SerializedName

data class ExpatDesiredCountry(
    @SerializedName("country_id")
    val countryId: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("code")
    val code: String?
)
