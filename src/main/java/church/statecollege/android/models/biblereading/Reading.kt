/*
 * Holds one verse as an immutable record: its book names and number, chapter, verse number and
 * text, all nullable.
 */
package church.statecollege.android.models.biblereading

data class Reading(
        val booknameenglish:String?,
        val bookname:String?,
        val bookNumber:Int?,
        val chapter: Int?,
        val verse: Int?,
        val text: String?
)
