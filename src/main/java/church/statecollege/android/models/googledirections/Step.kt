/*
 * A single step of a leg, with distance and duration labels, start and end coordinates, a
 * polyline, a travel mode and instruction text.
 */
package church.statecollege.android.models.googledirections

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline

/**
 * As a data class, its equality and copy cover all seven properties, and each of them may be null.
 */
data class Step(
    val distance: Label?,
    val duration: Label?,
    val end_location: LatLng?,
    val html_instructions: String?,
    val polyline: Polyline?,
    val start_location: LatLng?,
    val travel_mode: String?
)
