/*
 * Gson fills these from the annotated JSON keys; absent keys stay null, and the book number is a
 * String.
 */
package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

data class Book(
    @SerializedName("booknameenglish") val bookNameEnglish: String?,
    @SerializedName("book_name") val bookName: String?,
    @SerializedName("book_nr") val bookNumber: String?,
    @SerializedName("maxchapter") val maxChapter: Int?
)
