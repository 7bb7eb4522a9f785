/*
 * Fetches Bible book lists and single chapters asynchronously and passes each outcome to a
 * caller-supplied callback. getBibleBooks requests the books for a language and BibleType.
 * getChapter first turns a bible name string into a BibleType, then requests the chosen book and
 * chapter. Both send a response body to onSuccessfulResponse, a bodiless response to
 * onFailureResponse as an HttpException, and a thrown transport error to onFailureResponse
 * directly.
 */
package church.statecollege.android.repositories

import church.statecollege.android.callbacks.BibleBooksServiceCallback
import church.statecollege.android.callbacks.BibleRssServiceCallback
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Books
import church.statecollege.android.models.bible.Chapter
import church.statecollege.android.services.services.BibleBooksService
import church.statecollege.android.services.services.BibleRssService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object BibleRepository {

    fun getBibleBooks(language : String, bibleType: BibleType, callback: BibleBooksServiceCallback) {
        val call = BibleBooksService(language, bibleType).createCall()

        call.enqueue(object : Callback<Books> {
            override fun onFailure(call: Call<Books>, t: Throwable) {
                callback.onFailureResponse(call, t)
            }

            // A null response runs neither callback method, so the caller hears nothing.
            override fun onResponse(
                    call: Call<Books>,
                    response: Response<Books>?
            ) {
                // A response without a body, as on a non-2xx status, is reported as a failure.
                response?.body()?.let {
                    callback.onSuccessfulResponse(it)
                } ?: response?.let { callback.onFailureResponse(call, HttpException(it)) }
            }
        })
    }

    fun getChapter(
        language : String,
        callback: BibleRssServiceCallback,
        bible: String?,
        requestedBibleBook : Int?,
        requestedBibleChapter : Int?) {
        // When bible is null no request is made and no callback method runs.
        bible?.let {
            // valueOf needs a string that matches a BibleType constant name exactly, case
            // included. Any other string throws IllegalArgumentException here, to the caller of
            // getChapter, before a call exists, so it never reaches the callback.
            val bibleType = BibleType.valueOf(it)
            // Book and chapter may be null and are passed through unchanged.
            val call = BibleRssService(language, bibleType, requestedBibleBook, requestedBibleChapter).createCall()

            call.enqueue(object : Callback<List<Chapter>> {
                override fun onFailure(call: Call<List<Chapter>>, t: Throwable) {
                    callback.onFailureResponse(call, t)
                }

                override fun onResponse(
                        call: Call<List<Chapter>>,
                        response: Response<List<Chapter>>?
                ) {
                    // Only a non-null body reaches onSuccessfulResponse; an error response is reported
                    // as a failure.
                    response?.body()?.let {
                        callback.onSuccessfulResponse(it)
                    } ?: response?.let { callback.onFailureResponse(call, HttpException(it)) }
                }
            })
        }
    }
}
