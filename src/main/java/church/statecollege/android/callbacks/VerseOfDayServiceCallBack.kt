/*
 * Receives either the loaded VerseOfDay or the failed Retrofit call with its Throwable.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.bible.VerseOfDay

import retrofit2.Call

interface VerseOfDayServiceCallBack {
    fun onSuccessfulResponse(verseOfDay: VerseOfDay)
    fun onFailureResponse(call: Call<VerseOfDay>, t: Throwable)
}
