/*
 * One leg of a route: distance and duration labels, start and end addresses with coordinates, and
 * a list of steps.
 */
package church.statecollege.android.models.googledirections

import com.google.android.gms.maps.model.LatLng

data class Leg(
    val distance: Label?,
    val duration: Label?,
    val end_address: String?,
    val end_location: LatLng?,
    val start_address: String?,
    val start_location: LatLng?,
    val steps: List<Step>?
)
