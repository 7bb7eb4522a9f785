/*
 * Describes one passage by book id and its start and end chapter and verse, all kept as nullable
 * strings.
 */
package church.statecollege.android.models.biblereading

data class ReadingDetails(
        val book_id:String?,
        val begin_chapter:String?,
        val begin_verse:String?,
        val end_chapter:String?,
        val end_verse:String?
)
