/*
 * Subclasses androidx FileProvider unchanged, giving the app its own provider class.
 */
package com.jalvozo.home.utils

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
