/*
 * Gson reads or writes a user id with its FavEmbassies list; both may be null.
 */
package com.jalvozo.root.data.embassies.favorite_passport_office

import com.google.gson.annotations.SerializedName

data class FavEmbassyOfficeData(
    @SerializedName("fav_embassy")
    val fav_embassy: List<FavEmbassies>?,

    @SerializedName("user_id")
    val userId: Int?
)
