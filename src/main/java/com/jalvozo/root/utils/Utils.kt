/*
 * Builds asset paths; fullMapAssetPath("a", "en") gives "mapjson/a_loc_en.txt".
 */
package com.jalvozo.root.utils

object Utils {
    fun fullAssetPath(feature: String, lan: String) = "${feature}${lan}.txt"

    fun fullMapAssetPath(feature: String, lan: String) = "mapjson/${feature}_loc_${lan}.txt"
}
