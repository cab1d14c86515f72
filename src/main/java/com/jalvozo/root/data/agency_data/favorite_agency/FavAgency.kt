/*
 * Holds one favourite agency's id, read from JSON field agency_id.
 */
package com.jalvozo.root.data.agency_data.favorite_agency

import com.google.gson.annotations.SerializedName

data class FavAgency(
    @SerializedName("agency_id")
    val agencyId: Int
)
