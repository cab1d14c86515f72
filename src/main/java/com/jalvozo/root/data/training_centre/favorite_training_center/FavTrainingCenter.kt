/*
 * Gson-mapped entry holding one favourite training center's numeric id.
 */
package com.jalvozo.root.data.training_centre.favorite_training_center

import com.google.gson.annotations.SerializedName

data class FavTrainingCenter(
    @SerializedName("training_center_id")
    val trainingCenterId: Int
)
