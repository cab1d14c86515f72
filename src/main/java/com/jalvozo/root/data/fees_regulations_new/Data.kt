package com.jalvozo.root.data.fees_regulations_new

import com.google.gson.annotations.SerializedName

/**
 * Either list is null when the response omits its key.
 */
data class Data(
    @SerializedName("regulations")
    val regulations: List<Regulation>?,
    @SerializedName("documents")
    val documents: List<Regulation>?
)
