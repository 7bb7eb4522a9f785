/*
 * Top-level result holding waypoint and route lists plus a status string, all nullable.
 */
package church.statecollege.android.models.googledirections

data class Directions(
    val geocoded_waypoints: List<GeocodedWaypoint>?,
    val routes: List<Route>?,
    val status: String?
)
