/*
 * Gson fills one flat record of Bible, book, chapter and verse fields; unannotated properties
 * match JSON keys by name, and missing keys stay null.
 */
package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

data class Chapter(
    val alias: String?,
    @SerializedName("biblename") val bibleName: String?,
    @SerializedName("maxchapter") val maxChapter: Int?,
    @SerializedName("maxverse") val maxVerse: Int?,
    @SerializedName("booknameenglish") val bookNameEnglish: String?,
    @SerializedName("bookname") val bookName: String?,
    val chapter: Int?,
    val verse: Int?,
    val text: String?,
    )
