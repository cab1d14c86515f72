/*
 * Converts agency or training-centre records into the MapLocation shape, so both kinds can be
 * handled as one map type. Each field makes its own type check on the same input to pick its
 * source.
 */
package com.jalvozo.home.data.map

import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.data.training_centre.TrainingCentre

object MapLocationMapper {

    // Builds a map location from an agency or a training centre; other types yield empty fields.
    fun toMapLocation(data: Any): MapLocation {
        // data_id is always 0 and webAddress always empty, whatever the input type.
        return MapLocation(
            data_id = 0,
            address = when (data) {
                is AgencyData -> {
                    data.address
                }

                is TrainingCentre -> {
                    data.address
                }

                else -> {
                    ""
                }
            },
            name = when (data) {
                is AgencyData -> {
                    // Agencies supply agencyName and training centres supply officeName, and both
                    // are stored as the location name.
                    data.agencyName
                }

                is TrainingCentre -> {
                    data.officeName
                }

                else -> {
                    ""
                }
            },
            webAddress = "",
            email = when (data) {
                is AgencyData -> {
                    // Agency email goes through toString(), while the training-centre value is
                    // passed on unchanged.
                    data.email.toString()
                }

                is TrainingCentre -> {
                    data.email
                }

                else -> {
                    ""
                }
            },
            lat = when (data) {
                is AgencyData -> {
                    // Coordinates are stored as text, not numbers: a latitude of 12.5 becomes
                    // "12.5", so readers of lat and lng must handle strings.
                    data.latitude.toString()
                }

                is TrainingCentre -> {
                    data.latitude.toString()
                }

                else -> {
                    ""
                }
            },
            lng = when (data) {
                is AgencyData -> {
                    data.longitude.toString()
                }

                is TrainingCentre -> {
                    data.longitude.toString()
                }

                else -> {
                    ""
                }
            },
            mobile = when (data) {
                is AgencyData -> {
                    // Mobile follows the same split as email: converted for agencies and passed
                    // through for training centres.
                    data.mobile.toString()
                }

                is TrainingCentre -> {
                    data.mobile
                }

                else -> {
                    ""
                }
            },
        )
    }

}
