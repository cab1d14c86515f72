package com.jalvozo.home.utils

import android.location.Location

object LocationUtils {

        /**
         * Returns the straight-line distance in metres, cut to a whole
         * number: 1234.9 m gives 1234.
         */
        fun calculateDistanceInMeters(
            userLatitude: Double,
            userLongitude: Double,
            destinationLatitude: Double,
            destinationLongitude: Double
        ): Int {
            val result = FloatArray(1)
            Location.distanceBetween(userLatitude, userLongitude, destinationLatitude, destinationLongitude, result)
            return result[0].toInt()
        }

}
