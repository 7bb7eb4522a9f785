/*
 * Holds a song feed's version, title, page links and its list of song entries.
 */
package church.statecollege.android.models.songs

data class Songs (
    val version: String?,
    val title: String?,
    val home_page_url: String?,
    val feed_url: String?,
    val items: List<Song>?
)
