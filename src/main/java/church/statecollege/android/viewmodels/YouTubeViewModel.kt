/*
 * Loads one playlist's videos into a LiveData for a view to observe.
 */
package church.statecollege.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import church.statecollege.android.callbacks.YouTubeServiceCallback
import church.statecollege.android.models.youtube.YouTubeVideos
import church.statecollege.android.repositories.YouTubeRepository

import retrofit2.Call

class YouTubeViewModel : ViewModel() {
    var videos: MutableLiveData<YouTubeVideos> = MutableLiveData()

    /**
     * The fixed 50 is forwarded with the playlist id. On failure nothing is written, so videos
     * keeps its previous value.
     */
    fun getVideos(playListId: String) {
        YouTubeRepository.getVideos(playListId, object : YouTubeServiceCallback {
            override fun onSuccessfulResponse(youTubeVideos: YouTubeVideos) {
                videos.value = youTubeVideos
            }

            override fun onFailureResponse(call: Call<YouTubeVideos>, t: Throwable) {
            }
        }, 50)
    }
}
