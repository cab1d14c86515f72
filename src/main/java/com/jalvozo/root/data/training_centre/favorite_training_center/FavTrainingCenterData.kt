/*
 * Gson model pairing a nullable user id with a nullable list of FavTrainingCenter entries read
 * from the fav_ttc key.
 */
package com.jalvozo.root.data.training_centre.favorite_training_center

import com.google.gson.annotations.SerializedName

data class FavTrainingCenterData(
    @SerializedName("fav_ttc")
    val favTrainingCenter: List<FavTrainingCenter>?,
    @SerializedName("user_id")
    val userId: Int?
)
