/*
 * Gson maps one JSON object's embassy_id field to this integer.
 */
package com.jalvozo.root.data.embassies.favorite_passport_office

import com.google.gson.annotations.SerializedName

data class FavEmbassies(
    @SerializedName("embassy_id")
    val embassy_id: Int
)
