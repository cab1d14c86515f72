/*
 * Checks the fine-location permission and the device location setting, then reports through
 * OnGpsListener whether location can be used; it also formats the distance between two
 * coordinates. turnGPSOn stores the listener and runs gpsPermission. When the permission is
 * granted, or directly below Android M, gpsPermission runs afterPermission. afterPermission
 * reports true at once if location is on; otherwise it asks the Play services SettingsClient to
 * check the request built in init, and on a resolvable failure it opens the system dialog. The
 * context is cast to Activity along this path, so it must be one.
 */
package com.jalvozo.home.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.jalvozo.home.R
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class GpsUtils(context: Context) {
    /**
     * Set once in init; the Activity casts below throw ClassCastException if a non-Activity
     * Context was passed.
     */
    private var context: Context? = null
    private val locationManager: LocationManager

    var onGpsListener: OnGpsListener? = null

    private val mSettingsClient: SettingsClient?
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var locationRequest: LocationRequest? = null
    fun turnGPSOn(onGpsListener: OnGpsListener?) {
        this.onGpsListener = onGpsListener
        gpsPermission()
    }

    fun afterPermission() {
        if (isEnabled(context as Activity)) {
            if (onGpsListener != null) {
                onGpsListener!!.gpsStatus(true)
            }
            return
        }
        if (mSettingsClient != null) {
            val task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest!!)
            // Success means the current settings already satisfy the request, so true is reported;
            // listeners registered with an Activity are removed when that Activity stops.
            task.addOnSuccessListener(context as Activity
            ) {
                if (onGpsListener != null) {
                    onGpsListener!!.gpsStatus(true)
                }
            }
            // Casts the failure to ApiException; status codes other than the two handled below
            // leave the listener uncalled.
            task.addOnFailureListener(context as Activity
            ) { e ->
                when ((e as ApiException).statusCode) {
                    // The outcome of the system dialog goes to the Activity's onActivityResult
                    // under GpsConstants.GPS_REQUEST, not to this class.
                    CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                        val rae = e as ResolvableApiException
                        rae.startResolutionForResult(context as Activity, GpsConstants.GPS_REQUEST)
                    } catch (sie: IntentSender.SendIntentException) {
                        Log.i("GPS", "PendingIntent unable to execute request.")
                    }
                    // The dialog cannot fix this case, so the user is only told to use Settings
                    // and no status is reported.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                        Log.e("GPS", errorMessage)
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun gpsPermission() {
        // Runtime permission requests exist only from API 23; on earlier versions the manifest
        // grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            Dexter.withContext(context as Activity)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            if (onGpsListener != null) {
                                afterPermission()
                            }
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            Log.d("LocationPermissionTest", "Denied 1")
                            if (onGpsListener != null) {
                                onGpsListener!!.gpsStatus(false)
                            }
                        }


                        // Continues straight to the system prompt without showing a rationale.
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                            token.continuePermissionRequest()
                        }
                    }).check()
        } else {
            // Pre-Marshmallow
            afterPermission()
        }
    }

    /**
     * API 28+ asks LocationManager; earlier versions read Secure.LOCATION_MODE and treat a missing
     * value as off. Any exception is printed, and the method then falls through to true.
     */
    private fun isEnabled(context: Context): Boolean {
        try {
            return if (Build.VERSION.SDK_INT >= 28) {
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                lm.isLocationEnabled
            } else {
                val locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                locationMode != Settings.Secure.LOCATION_MODE_OFF
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    init {
        this.context = context
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mSettingsClient = LocationServices.getSettingsClient(context)
        // The priority is high accuracy, and the intervals are in milliseconds: updates every 10 s
        // and no faster than every 2 s.
        locationRequest = LocationRequest.create()
        locationRequest?.let { request ->
            request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            request.interval = 10000L
            request.fastestInterval = 2000L
            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(request)
            mLocationSettingsRequest = builder.build()
            builder.setAlwaysShow(true)
        }
    }

    /**
     * true means location is usable; false is sent when the permission is denied.
     */
    interface OnGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    /** Get Distance */
    fun getDistance(mLat: Double, mLng: Double, lat: Double, lng: Double): String? {
        return try {
            val result = FloatArray(1)
            // distanceBetween writes metres into result[0]. Above 1000 m the text is kilometres
            // with one decimal, otherwise whole metres. For example, 1534.6 gives "1.5 " plus
            // km_away, while 999.6 is not above 1000 and prints as "1000 " plus meter_away. Any
            // exception returns null.
            Location.distanceBetween(mLat, mLng, lat, lng, result)
            val distanceInMeter = result[0]
            var distance: String? = context?.getResources()?.getString(R.string.meter_away)
            distance = if (distanceInMeter > 1000) (String.format("%.1f", distanceInMeter / 1000) + " " + context?.getResources()?.getString(R.string.km_away)) else (String.format("%.0f", distanceInMeter) + " " + context?.getResources()?.getString(R.string.meter_away))
            distance
        } catch (e: Exception) {
            null
        }
    }
}
