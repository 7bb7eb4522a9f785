/*
 * Pairs a geocoder status string with a place identifier, both optional.
 */
package church.statecollege.android.models.googledirections

data class GeocodedWaypoint(
    val geocoder_status: String?,
    val place_id: String?
)
