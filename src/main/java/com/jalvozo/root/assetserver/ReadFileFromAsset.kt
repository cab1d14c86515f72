package com.jalvozo.root.assetserver

import android.content.Context

import java.io.IOException

/**
 * Reads the bundled JSON files under src/main/assets.
 */
object ReadFileFromAsset {

    /**
     * Returns the whole asset at path (for example "json/agency_en.txt") as UTF-8 text, or null
     * when it is missing or cannot be read.
     */
    fun readAssetFile(context: Context, path: String): String? {
        return try {
            context.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
