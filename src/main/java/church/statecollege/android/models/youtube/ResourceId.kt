/*
 * Pairs a resource kind string with a video ID; both may be null.
 */
package church.statecollege.android.models.youtube

data class ResourceId(
    val kind: String?,
    val videoId: String?
)
