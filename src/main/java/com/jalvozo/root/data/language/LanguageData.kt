/*
 * Gson-mapped language entry with JSON keys id and title; toString returns only the title.
 */
package com.jalvozo.root.data.language

import com.google.gson.annotations.SerializedName

data class LanguageData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String
){
    override fun toString(): String {
        return title
    }
}
