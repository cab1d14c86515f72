/*
 * Serializable holder for one created image's name, file, path and capture time.
 */
package com.jalvozo.root.data.image

import java.io.File
import java.io.Serializable

class MyImage(var imageFileName: String, var imageFile: File, var currentImagePath: String,
              var imageCapturingTime: String
    )
    : Serializable{
}
