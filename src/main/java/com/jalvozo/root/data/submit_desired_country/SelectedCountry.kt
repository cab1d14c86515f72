/*
 * One country_id entry inside the country array; the id may be null.
 */
package com.jalvozo.root.data.submit_desired_country

import com.google.gson.annotations.SerializedName

data class SelectedCountry(
    @SerializedName("country_id")
    val countryId: Int?
)
