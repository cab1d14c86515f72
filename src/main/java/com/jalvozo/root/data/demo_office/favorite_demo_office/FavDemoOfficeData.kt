package com.jalvozo.root.data.demo_office.favorite_demo_office

import com.google.gson.annotations.SerializedName

/**
 * A user's favourite DEMO offices. "fav_demo" is the same key the request signs, so the body and
 * the signature stay in step.
 */
data class FavDemoOfficeData(
    @SerializedName("fav_demo")
    val favDemoOfficeList: List<FavDemoOffice>?,
    @SerializedName("user_id")
    val userId: Int?
)
