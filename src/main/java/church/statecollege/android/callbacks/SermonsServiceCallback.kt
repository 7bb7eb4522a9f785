/*
 * Receives either the loaded Sermons or the failed Retrofit call with its error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.sermons.Sermons

import retrofit2.Call

interface SermonsServiceCallback {
    fun onSuccessfulResponse(sermons: Sermons)
    fun onFailureResponse(call: Call<Sermons>, t: Throwable)
}
