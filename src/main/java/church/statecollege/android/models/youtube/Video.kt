/*
 * Holds one video's kind, etag, id and snippet, any of which may be null.
 */
package church.statecollege.android.models.youtube

data class Video(
        val kind: String?,
        val etag: String?,
        val id: String?,
        val snippet: Snippet?
)
