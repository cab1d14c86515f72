package com.jalvozo.root.data.master_search

/**
 * An entry of the master search. itemType is "TASK" or "BMET_STEP"; icon is a drawable resource
 * id, 0 for steps, which have no icon.
 */
data class MasterSearchItem(
    val id: Int,
    val itemTitle: String?,
    val itemType: String,
    val icon: Int
)
