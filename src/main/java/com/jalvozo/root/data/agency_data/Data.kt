package com.jalvozo.root.data.agency_data

import com.google.gson.annotations.SerializedName

/**
 * Agencies arrive split into favourite and not-favourite lists; either list may be null.
 */
data class Data(
    @SerializedName("favourite")
    val favourite: List<AgencyData>?,
    @SerializedName("not_favourite")
    val notFavourite: List<AgencyData>?,
    @SerializedName("page_info")
    val pageInfo: PageInfo?
)
