/*
 * Holds two distinct integer request codes for location and GPS requests.
 */
package com.jalvozo.home.utils

object GpsConstants {
    const val LOCATION_REQUEST = 1000
    const val GPS_REQUEST = 1001
}
