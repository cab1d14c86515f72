package com.jalvozo.root.data.medical_centre

import com.google.gson.annotations.SerializedName

/**
 * Either list is null when the response omits its key. The property is spelled notFavorite, but
 * the JSON key is not_favourite as in the other lists.
 */
data class Data(
    @SerializedName("favourite")
    val favourite: List<MedicalCenter>?,
    @SerializedName("not_favourite")
    val notFavorite: List<MedicalCenter>?
)
