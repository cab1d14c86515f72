package com.jalvozo.root.data.medical_centre.favorite_medical_center

import com.google.gson.annotations.SerializedName

/**
 * One element of FavMedicalCenterData.fav_medical. The key medical_id follows the fav_<x> / <x>_id
 * pattern of the other favourite requests.
 */
data class FavMedicalCenter(
    @SerializedName("medical_id")
    val medicalCenterId: Int
)
