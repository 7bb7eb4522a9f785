/*
 * Receives the loaded RecentSongs, or the failed Retrofit call and the Throwable that ended it.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.radio.RecentSongs

import retrofit2.Call

interface RadioServiceCallback {
    fun onSuccessfulResponse(recentSongs: RecentSongs)
    fun onFailureResponse(call: Call<RecentSongs>, t: Throwable)
}
