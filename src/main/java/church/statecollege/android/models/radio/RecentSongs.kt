/*
 * Channel fields plus a Song list; every field, the list included, is nullable.
 */
package church.statecollege.android.models.radio

data class RecentSongs(
        val title: String?,
        val description: String?,
        val link: String?,
        val date: Long?,
        val generator: String?,
        val category: String?,
        val items: List<Song>?
)
