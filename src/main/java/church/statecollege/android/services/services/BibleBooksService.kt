/*
 * Builds a Retrofit call that fetches the Bible books for one Bible version and language from the
 * Bible domain.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Books
import church.statecollege.android.services.api.BibleBooksAPI
import church.statecollege.android.utils.Constants
import java.util.Locale
import retrofit2.Call

class BibleBooksService(private val language: String, private val bible: BibleType?): BaseService() {

    fun createCall(): Call<Books> {
        // The version is the BibleType value turned into lowercase text with the English locale,
        // so the result does not change with the device locale. A null bible sends null.
        return createService(BibleBooksAPI::class.java, getBibleDomain()).getBibleBooks(Constants.ZEFANIA_BIBLE_OPTION,
                Constants.ZEFANIA_BIBLE_VIEW_BOOKS,
                bible?.value?.toString()?.toLowerCase(Locale.ENGLISH),
                Constants.FORMAT_JSON,
                Constants.FORMAT_RAW,
                language)
    }
}
