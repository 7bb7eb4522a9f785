/*
 * Builds a Retrofit call for a scripture passage from the Bible domain. The passage is given by a
 * start book, chapter and verse plus an end chapter and end verse, all nullable.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.ScriptureList
import church.statecollege.android.services.api.BibleScriptureAPI
import church.statecollege.android.utils.Constants
import java.util.Locale
import retrofit2.Call

class BibleScriptureService(private val language: String, private val bible: BibleType?, private val book: Int?, private val chapter: Int?, private val verse: Int?,
                            private val endChapter: Int?, private val endVerse: Int?): BaseService() {

    fun createCall(): Call<ScriptureList> {
        // The selectors go in the order book, chapter, verse, endChapter, endVerse, then the
        // format constants and language. Swapping two Int? arguments would still compile, so check
        // this order against getScripture by hand.
        return createService(BibleScriptureAPI::class.java, getBibleDomain()).getScripture(
                Constants.ZEFANIA_BIBLE_OPTION,
                Constants.ZEFANIA_BIBLE_VIEW_SCRIPTUE,
                bible?.value?.toString()?.toLowerCase(Locale.ENGLISH),
                book,
                chapter,
                verse,
                endChapter,
                endVerse,
                Constants.FORMAT_JSON,
                Constants.FORMAT_RAW,
                language)
    }
}
