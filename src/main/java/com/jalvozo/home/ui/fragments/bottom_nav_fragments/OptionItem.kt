/*
 * Immutable home-screen tile: routing ID, display title, icon resource.
 */
package com.jalvozo.home.ui.fragments.bottom_nav_fragments

data class OptionItem(val optionID : Int, val title : String, val optionIcon : Int)
