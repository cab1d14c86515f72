package com.jalvozo.root.data.desired_country

import com.google.gson.annotations.SerializedName

/**
 * data is null when the key is missing from the response.
 */
data class DesiredCountryResponse(
    @SerializedName("data")
    val `data`: List<DesiredCountry>?
)
