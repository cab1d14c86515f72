/*
 * A user's favourite agencies; the list and its entries may be null.
 */
package com.jalvozo.root.data.agency_data.favorite_agency

import com.google.gson.annotations.SerializedName

data class FavAgencyData(
    @SerializedName("fav_agency")
    val favAgency: List<FavAgency?>?,
    @SerializedName("user_id")
    val userId: Int?
)
