package com.jalvozo.root.data.desired_country

import com.google.gson.annotations.SerializedName

/**
 * A country the user can pick as a destination. code is the two-letter country code shown as a
 * flag. Selection is matched with data-class equality.
 */
data class DesiredCountry(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("code")
    val code: String?
)
