/*
 * Holds a training-centre result as favourite and not_favourite lists plus page_info; every field
 * may be absent in the JSON.
 */
package com.jalvozo.root.data.training_centre

import com.google.gson.annotations.SerializedName
import com.jalvozo.root.data.agency_data.PageInfo

data class Data(
    @SerializedName("favourite")
    val favourite: List<TrainingCentre>?,
    @SerializedName("not_favourite")
    val notFavourite: List<TrainingCentre>?,
    @SerializedName("page_info")
    val pageInfo: PageInfo?
)
