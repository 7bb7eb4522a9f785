/*
 * Holds one song attachment's link, media type and byte size; any may be null.
 */
package church.statecollege.android.models.songs

data class Attachments(
    val url: String?,
    val mime_type: String?,
    val size_in_bytes: Long?
)
