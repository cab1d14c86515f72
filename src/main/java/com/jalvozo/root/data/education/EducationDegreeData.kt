/*
 * Holds one degree entry read by Gson from "degree_name" and "id"; toString returns only the name,
 * so printing the object shows just that text.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationDegreeData(
    @SerializedName("degree_name")
    val degreeName: String,
    @SerializedName("id")
    val id: Int
) {
    override fun toString(): String {
        return degreeName
    }
}
