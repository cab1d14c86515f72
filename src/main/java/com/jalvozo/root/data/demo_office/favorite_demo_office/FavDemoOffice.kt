package com.jalvozo.root.data.demo_office.favorite_demo_office

import com.google.gson.annotations.SerializedName

/**
 * One element of FavDemoOfficeData.fav_demo. The key demo_id follows the fav_<x> / <x>_id pattern
 * of the other favourite requests.
 */
data class FavDemoOffice(
    @SerializedName("demo_id")
    val id: Int
)
