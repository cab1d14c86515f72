package com.jalvozo.root.data.medical_centre.favorite_medical_center

import com.google.gson.annotations.SerializedName

/**
 * A user's favourite medical centres. "fav_medical" is the same key the request signs, so the body
 * and the signature stay in step.
 */
data class FavMedicalCenterData(
    @SerializedName("fav_medical")
    val favMedicalCenterList: List<FavMedicalCenter>?,
    @SerializedName("user_id")
    val userId: Int?
)
