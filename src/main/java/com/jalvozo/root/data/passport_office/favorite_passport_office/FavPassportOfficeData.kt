/*
 * Gson-mapped payload pairing an optional user_id with an optional list of FavPassportOffice
 * entries, so callers must null-check both.
 */
package com.jalvozo.root.data.passport_office.favorite_passport_office

import com.google.gson.annotations.SerializedName

data class FavPassportOfficeData(
    @SerializedName("fav_passport_office") val favPassportOfficeList: List<FavPassportOffice>?,
    @SerializedName("user_id") val userId: Int?,
)
