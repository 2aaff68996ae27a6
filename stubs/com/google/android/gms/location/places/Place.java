// Stand-in for Google Play services Places (com.google.android.gms.location.places.Place): a picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
