/*
 * Holds one song entry: ID, link, title, HTML body, publish date string and attachments.
 */
package church.statecollege.android.models.songs

data class Song (
    val id: String?,
    val url: String?,
    val title: String?,
    val content_html: String?,
    val date_published: String?,
    val attachments: List<Attachments>?
)
