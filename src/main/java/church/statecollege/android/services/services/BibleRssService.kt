/*
 * Builds a Retrofit call that returns a list of chapters for one book and chapter number of a
 * Bible version, taken from the Bible domain.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Chapter
import church.statecollege.android.services.api.BibleRssAPI
import church.statecollege.android.utils.Constants
import java.util.Locale
import retrofit2.Call

class BibleRssService(private val language: String, private val bible: BibleType?, private val book: Int?, private val chapter: Int?): BaseService() {

    fun createCall(): Call<List<Chapter>> {
        // Book and chapter are passed as given, nulls included. Only the version is converted,
        // into lowercase English-locale text, or into null when bible is null.
        return createService(BibleRssAPI::class.java, getBibleDomain()).getChapter(Constants.ZEFANIA_BIBLE_OPTION,
                Constants.ZEFANIA_BIBLE_VIEW_BIBLE_RSS,
                bible?.value?.toString()?.toLowerCase(Locale.ENGLISH),
                book,
                chapter,
                Constants.FORMAT_JSON,
                Constants.FORMAT_RAW,
                language)
    }
}
