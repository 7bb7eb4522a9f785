/*
 * Receives a list of Chapter objects on success, or the failed Retrofit call and its error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.bible.Chapter

import retrofit2.Call

interface BibleRssServiceCallback {
    fun onSuccessfulResponse(chapterList: List<Chapter>)
    fun onFailureResponse(call: Call<List<Chapter>>, t: Throwable)
}
