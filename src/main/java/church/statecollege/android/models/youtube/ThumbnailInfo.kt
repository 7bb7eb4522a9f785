/*
 * Holds one thumbnail's URL and size, with width and height kept as strings.
 */
package church.statecollege.android.models.youtube

data class ThumbnailInfo(
    val url: String?,
    val width: String?,
    val height: String?
)
