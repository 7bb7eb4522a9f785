// Stand-in for Google Play services' Maps (the Play services host app this machine lacks): a camera
// change, a new target and/or a new zoom (null target or NaN zoom keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
