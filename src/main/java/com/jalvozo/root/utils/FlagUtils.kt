package com.jalvozo.root.utils

object FlagUtils {

    fun countryCodeToEmoji(code: String?): String {
        // Null or any length other than two gives an empty string, so no half-built flag is
        // returned.
        if (code == null || code.length != 2)
            return ""

        // flag emojis use GB, as found in ISO-3166, not UK
        val countryCode = if (code.equals("uk", true))
            "gb"
        else
            code

        // shift each letter into the regional indicator symbol range
        val codePoints = countryCode.uppercase().map { char ->
            char.code + 127397
        }.toIntArray()

        return String(codePoints, 0, codePoints.size)
    }
}
