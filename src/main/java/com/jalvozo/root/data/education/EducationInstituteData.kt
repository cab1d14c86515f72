/*
 * Holds one institute entry read by Gson from "id" and "institute_name"; toString returns only the
 * name, so printing the object shows just that text.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationInstituteData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("institute_name")
    val instituteName: String
) {
    override fun toString(): String {
        return instituteName
    }
}
