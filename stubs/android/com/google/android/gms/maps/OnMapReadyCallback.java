// Stand-in for Google Maps (play-services-maps), a host service that needs Google Play services on
// the device: only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
