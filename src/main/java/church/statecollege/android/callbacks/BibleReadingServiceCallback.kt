/*
 * Receives either the loaded BibleReadingPlan or the failed Retrofit call together with its error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.biblereading.BibleReadingPlan

import retrofit2.Call

interface BibleReadingServiceCallback {
    fun onSuccessfulResponse(bibleReadingPlan: BibleReadingPlan)
    fun onFailureResponse(call: Call<BibleReadingPlan>, t: Throwable)
}
