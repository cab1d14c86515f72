/*
 * One training centre that Gson reads from JSON; among the mapped fields, only id is non-null.
 */
package com.jalvozo.root.data.training_centre

import com.google.gson.annotations.SerializedName

/**
 * isFavorite and isExpanded have no SerializedName and are mutable, so Gson matches them by field
 * name and they can be changed in place. latitude and longitude are Any?, so they keep whatever
 * JSON value type arrives.
 */
data class TrainingCentre(
    @SerializedName("address")
    val address: String?,
    @SerializedName("division_id")
    val divisionId: Int?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("latitude")
    val latitude: Any?,
    @SerializedName("longitude")
    val longitude: Any?,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("office_name")
    val officeName: String?,
    @SerializedName("web_address")
    val websiteAddress: String?,
    var isFavorite: Boolean,
    var isExpanded: Boolean
)
