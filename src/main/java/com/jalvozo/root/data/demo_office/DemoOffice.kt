package com.jalvozo.root.data.demo_office

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null. isFavorite and isExpanded have no annotation and are not in the JSON, so
 * Gson leaves them false.
 */
data class DemoOffice(
    @SerializedName("id")
    val id: Int,
    @SerializedName("office_name")
    val officeName: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("web_address")
    val websiteAddress: String?,
    @SerializedName("latitude")
    val latitude: Any?,
    @SerializedName("longitude")
    val longitude: Any?,
    var isFavorite: Boolean,
    var isExpanded: Boolean
)
