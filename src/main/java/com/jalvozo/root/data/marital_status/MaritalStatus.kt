/*
 * Gson-mapped marital status whose id and title are both nullable.
 */
package com.jalvozo.root.data.marital_status

import com.google.gson.annotations.SerializedName

data class MaritalStatus(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: String?
) {
    override fun toString(): String {
        // Throws NullPointerException when title is null.
        return title!!
    }
}
