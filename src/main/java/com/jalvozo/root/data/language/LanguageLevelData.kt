/*
 * Gson-mapped skill level with JSON keys id and skill_name; toString returns only the skill name.
 */
package com.jalvozo.root.data.language

import com.google.gson.annotations.SerializedName

data class LanguageLevelData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("skill_name")
    val skillName: String
){
    override fun toString(): String {
        return skillName
    }
}
