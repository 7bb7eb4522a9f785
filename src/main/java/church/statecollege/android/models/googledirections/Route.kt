package church.statecollege.android.models.googledirections

import com.google.android.gms.maps.model.Polyline

/**
 * Bounds, legs and summary may each be null, so guard every access.
 */
data class Route(
    val bounds: Bounds?,
    val copyrights: String?,
    val legs: List<Leg>?,
    val overview_polyline: Polyline?,
    val summary: String?
)
