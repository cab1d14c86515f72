/*
 * Wraps a list of map locations in a single object.
 */
package com.jalvozo.home.data.map

class MapData(
    val list: List<MapLocation>
)
