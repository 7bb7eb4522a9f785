/*
 * Gson maps the bookid, chapterid and verseid keys to nullable Ints, while verse matches by name
 * as a String.
 */
package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

data class Scripture (
    @SerializedName("bookid") val bookId: Int?,
    @SerializedName("chapterid") val chapterId: Int?,
    @SerializedName("verseid") val verseId: Int?,
    val verse: String?
    )
