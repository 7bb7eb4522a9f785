/*
 * Holds a box as two optional corner points, northeast and southwest.
 */
package church.statecollege.android.models.googledirections

import com.google.android.gms.maps.model.LatLng

data class Bounds(
    val northeast: LatLng?,
    val southwest: LatLng?
)
