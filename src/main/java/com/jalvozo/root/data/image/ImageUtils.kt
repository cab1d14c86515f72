/*
 * Creates timestamped JPEG temp files in the app's external Pictures directory and wraps each one
 * in a MyImage with its name, path and a readable capture time. Also reads the display name of a
 * content URI through the content resolver.
 */
package com.jalvozo.root.data.image

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageUtils {


    @Throws(IOException::class)
    fun createImageFile(mContext: Context): MyImage{

        // Create an image file name
        val prefix = "JalvoZo"
        // The pattern yields a 15-character timestamp, so the prefix reads JalvoZo, the
        // timestamp, then an underscore.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile later adds a generated number and ".jpg" after this prefix, so the file
        // on disk has a different name from the imageFileName kept in MyImage.
        val imageFileName = prefix+timeStamp+"_"
        val storageDir: File? = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if(!storageDir!!.exists()) {
            storageDir.mkdirs()
            Log.d("PathTesting", storageDir.absolutePath)
        }
        var imageFile: File? = null
        try {
            // The file is created empty on disk under a unique name.
            imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
            )
        } catch (e: IOException) {
            e.printStackTrace()
            // The exception is rethrown, so past this block imageFile is always non-null.
            throw e
        }

        val currentImagePath: String = imageFile!!.absolutePath
        val imageCapturingTime: String = getImageCapturingTime()
        return MyImage(imageFileName,imageFile,currentImagePath,imageCapturingTime)
    }

    private fun getImageCapturingTime(): String {
        // This is read at a later instant than the file-name timestamp and uses a 12-hour clock,
        // so 15:30 prints as 03:30 PM.
        return SimpleDateFormat("dd-MMM-yy hh:mm a").format(Date())
    }


    /**
     * A null imageUri or a null query result makes the !! below throw. The name comes from the
     * first row's DISPLAY_NAME column.
     */
    fun getImageFileName(imageUri: Uri?, mContext: Context): String{
        val returnCursor = imageUri?.let {
            mContext.contentResolver?.
            query(it, null, null, null, null)
        }
        val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        val imageFileName = returnCursor.getString(nameIndex)
        // The cursor is closed before returning, so only the copied string leaves this method.
        returnCursor.close()

        return imageFileName
    }
}
