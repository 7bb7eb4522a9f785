/*
 * Receives the loaded YouTubeVideos, or the failed Retrofit call and the error it raised.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.youtube.YouTubeVideos

import retrofit2.Call

interface YouTubeServiceCallback {
    fun onSuccessfulResponse(youTubeVideos: YouTubeVideos)
    fun onFailureResponse(call: Call<YouTubeVideos>, t: Throwable)
}
