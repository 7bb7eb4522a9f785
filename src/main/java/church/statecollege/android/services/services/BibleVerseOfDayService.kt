/*
 * Builds a Retrofit call for the verse of a given day, in a chosen Bible version and language,
 * read from the Bible domain.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.VerseOfDay
import church.statecollege.android.services.api.BibleVerseOfDayAPI
import church.statecollege.android.utils.Constants
import java.util.Locale
import retrofit2.Call

class BibleVerseOfDayService(private var language: String, private var day: Int?, private var bible: BibleType): BaseService() {

    fun createCall(): Call<VerseOfDay> {
        // Since bible is non-null here, its value is converted without safe calls and always sends
        // text. Day may still be null and is passed as it is.
        return createService(BibleVerseOfDayAPI::class.java, getBibleDomain()).getVerseOfDay(Constants.ZEFANIA_BIBLE_OPTION,
                Constants.ZEFANIA_BIBLE_VIEW_VERSE_RSS,
                bible.value.toString().toLowerCase(Locale.ENGLISH),
                day,
                Constants.FORMAT_JSON,
                Constants.FORMAT_RAW,
                language)
    }

}
