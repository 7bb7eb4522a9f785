/*
 * Holds a response decoded by Gson whose chapter array nests VerseOfDayChapter entries.
 */
package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps snake_case keys such as chapter_nr and lowercase ones such as maxdays, while
 * unannotated fields such as day and alias use their own names.
 */
data class VerseOfDay(
    val type: String?,
    val day: Int?,
    @SerializedName("biblename")
    val bibleName: String?,
    val alias: String?,
    @SerializedName("maxdays")
    val maxDays: Int?,
    @SerializedName("booknameenglish")
    val bookNameEnglish: String?,
    @SerializedName("book_name")
    val bookName: String?,
    @SerializedName("book_nr")
    val bookNumber: Int?,
    @SerializedName("chapter_nr")
    val chapterNumber: Int?,
    val chapter: List<VerseOfDayChapter>?,
)
