/*
 * One country record parsed by Gson and Java-Serializable; toString yields the nationality rather
 * than the title.
 */
package com.jalvozo.root.data.all_country

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Any? fields get whatever Gson builds from the JSON value, e.g. a Double 3.0 for the number 3.
 */
data class Nationality(
    @SerializedName("active_status")
    val activeStatus: String?,
    @SerializedName("code")
    val code: Any?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("created_by")
    val createdBy: Any?,
    @SerializedName("display_sequence")
    val displaySequence: Any?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("logo")
    val logo: Any?,
    @SerializedName("title")
    val title: String,
    @SerializedName("nationality")
    val nationality: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("updated_by")
    val updatedBy: Any?
) : Serializable {
    // Displays the nationality name, or an empty string when it is missing
    override fun toString(): String {
        // The isNullOrEmpty contract smart-casts nationality to a non-null String for the else
        // branch.
        return if (nationality.isNullOrEmpty()) "" else nationality
    }
}
