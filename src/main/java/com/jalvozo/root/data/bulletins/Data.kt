package com.jalvozo.root.data.bulletins

import com.google.gson.annotations.SerializedName
import com.jalvozo.root.data.agency_data.PageInfo

/**
 * One page of bulletins with its paging info; either may be null when its key is missing.
 */
data class Data(
    @SerializedName("bulletins")
    val bulletins: List<Bulletin>?,
    @SerializedName("page_info")
    val pageInfo: PageInfo?
)
