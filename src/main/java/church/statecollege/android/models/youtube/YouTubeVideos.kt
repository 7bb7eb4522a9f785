/*
 * Holds one page of video results with its paging token and page info, all nullable.
 */
package church.statecollege.android.models.youtube

data class YouTubeVideos(
        val kind: String?,
        val etag: String?,
        val nextPageToken: String?,
        val pageInfo: PageInfo?,
        val items: List<Video>?
)
