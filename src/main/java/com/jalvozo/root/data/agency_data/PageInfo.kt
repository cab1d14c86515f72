/*
 * Pagination details of a list response; page numbers come as strings, totals as nullable
 * integers.
 */
package com.jalvozo.root.data.agency_data

import com.google.gson.annotations.SerializedName

data class PageInfo(
    @SerializedName("page")
    val page: String?,
    @SerializedName("per_page")
    val perPage: String?,
    @SerializedName("total")
    val total: Int?,
    @SerializedName("total_pages")
    val totalPages: Int?
)
