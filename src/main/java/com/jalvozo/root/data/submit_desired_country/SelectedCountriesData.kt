/*
 * Pairs a user_id with a country array; Gson maps selectedCountry to the JSON key country.
 */
package com.jalvozo.root.data.submit_desired_country

import com.google.gson.annotations.SerializedName

data class SelectedCountriesData(
    @SerializedName("country")
    val selectedCountry: List<SelectedCountry>,
    @SerializedName("user_id")
    val userId: Int
)
