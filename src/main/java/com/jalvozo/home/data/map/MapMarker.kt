/*
 * Pairs an optional marker id with the Google Maps options used to draw that marker.
 */
package com.jalvozo.home.data.map

import com.google.android.gms.maps.model.MarkerOptions
import java.io.Serializable

data class MapMarker (
val  marker_id : Int?,
val  marker_options : MarkerOptions
):Serializable
