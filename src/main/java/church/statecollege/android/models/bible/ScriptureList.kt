/*
 * Holds one scripture response decoded by Gson, with SerializedName mapping the JSON's
 * all-lowercase keys such as bookname and beginverse onto camelCase properties.
 */
package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves its property null; the
 * scripture array is decoded element by element into Scripture objects.
 */
data class ScriptureList(
    val type: String?,
    @SerializedName("biblealias")
    val bibleAlias: String?,
    @SerializedName("bookname")
    val bookName: String?,
    @SerializedName("scripturename")
    val scriptureName: String?,
    @SerializedName("scripturenameshort")
    val scriptureNameShort: String?,
    @SerializedName("booknameenglish")
    val bookNameEnglish: String?,
    @SerializedName("biblename")
    val bibleName: String?,
    @SerializedName("bookid")
    val bookId: Int?,
    @SerializedName("beginchap")
    val beginChap: Int?,
    @SerializedName("beginverse")
    val beginVerse: Int?,
    @SerializedName("endchap")
    val endChap: Int?,
    @SerializedName("endverse")
    val endVerse: Int?,
    val scripture: List<Scripture>?,
)
