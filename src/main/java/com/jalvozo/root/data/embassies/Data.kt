/*
 * Gson-mapped payload that splits embassies into favourite and not_favourite lists, either of
 * which may be null.
 */
package com.jalvozo.root.data.embassies

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("favourite")
    val favourite: List<Embassies>?,
    @SerializedName("not_favourite")
    val notFavourite: List<Embassies>?
)
