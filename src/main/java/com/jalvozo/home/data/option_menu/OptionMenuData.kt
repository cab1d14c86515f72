/*
 * Holds one menu tab entry read from JSON, with snake_case keys mapped to camelCase properties
 * through Gson's SerializedName annotations.
 */
package com.jalvozo.home.data.option_menu

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, and Serializable lets whole instances go through Java serialization.
 */
data class OptionMenuData(
    @SerializedName("api_url")
    val apiUrl: String?,
    @SerializedName("display_sequence")
    val displaySequence: Int?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("tab_icon")
    val tabIcon: String?,
    @SerializedName("tab_name")
    val tabName: String?,
    @SerializedName("view_tag")
    val viewTag: String?
) : Serializable
