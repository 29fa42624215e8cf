/*
 * Stand-in for Play services' LocationServices, whose fused location fails at once without Google
 * Play services. The client hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
