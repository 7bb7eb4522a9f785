/*
 * Receives either the loaded Books or the failed Retrofit call with its error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.bible.Books

import retrofit2.Call

interface BibleBooksServiceCallback {
    fun onSuccessfulResponse(books: Books)
    fun onFailureResponse(call: Call<Books>, t: Throwable)
}
