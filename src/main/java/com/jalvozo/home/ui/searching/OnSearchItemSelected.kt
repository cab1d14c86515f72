/*
 * Callback that receives a selected search item with its list position.
 */
package com.jalvozo.home.ui.searching

interface OnSearchItemSelected {
    fun onClick(position: Int, searchListItem: SearchListItem)
}
