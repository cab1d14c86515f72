package com.jalvozo.root.data.image

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns

import java.io.File
import java.io.IOException

/**
 * Turns an image Uri from the gallery into a path to a readable file.
 */
object RealPathUtil {

    /**
     * A file Uri gives its own path. A content Uri gives the MediaStore DATA path when that file
     * can be read; otherwise the content is copied into the cache directory, named after its
     * display name, and that copy's path is returned. Null when nothing could be resolved or
     * copied.
     */
    fun getRealPath(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                val dataPath = queryColumn(context, uri, MediaStore.MediaColumns.DATA)
                if (dataPath != null && File(dataPath).canRead()) {
                    dataPath
                } else {
                    copyToCache(context, uri)
                }
            }
            else -> null
        }
    }

    private fun queryColumn(context: Context, uri: Uri, column: String): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            // Providers that do not know the column throw instead of returning -1.
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val displayName = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME)
        val fileName = displayName?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
            ?: "JalvoZo_${System.currentTimeMillis()}.jpg"
        val target = File(context.cacheDir, fileName)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source ->
                target.outputStream().use { sink -> source.copyTo(sink) }
            }
            target.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
