/*
 * Receives either the loaded Songs or the failed Retrofit call with its error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.songs.Songs

import retrofit2.Call

interface SongServiceCallback {
    fun onSuccessfulResponse(songs: Songs)
    fun onFailureResponse(call: Call<Songs>, t: Throwable)
}
