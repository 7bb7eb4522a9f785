/*
 * Gson model pairing the verse_nr key with the verse text.
 */
package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

data class VerseOfDayChapter(
    @SerializedName("verse_nr")
    val verseNumber: Int?,
    val verse: String?
)
