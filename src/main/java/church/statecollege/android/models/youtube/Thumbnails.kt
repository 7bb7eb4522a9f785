/*
 * Holds a video's thumbnail variants; only high is required non-null.
 */
package church.statecollege.android.models.youtube

data class Thumbnails(
        val default: ThumbnailInfo?,
        val medium: ThumbnailInfo?,
        val high: ThumbnailInfo
)
