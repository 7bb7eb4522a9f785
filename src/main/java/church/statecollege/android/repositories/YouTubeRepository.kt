package church.statecollege.android.repositories

import church.statecollege.android.callbacks.YouTubeServiceCallback
import church.statecollege.android.models.youtube.YouTubeVideos
import church.statecollege.android.services.services.YouTubeService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Repository that fetches the videos of a YouTube playlist over the network
 * using the services module.
 */
object YouTubeRepository {


    /**
     * playlistId and amount go unchanged to YouTubeService along with the fixed value "snippet".
     * The call runs asynchronously.
     */
    fun getVideos(playlistId: String, callback: YouTubeServiceCallback, amount: Int) {
        val serviceCall: Call<YouTubeVideos> = YouTubeService("snippet", amount, playlistId).createCall()
        serviceCall.enqueue(object : Callback<YouTubeVideos> {
            override fun onResponse(
                call: Call<YouTubeVideos>,
                response: Response<YouTubeVideos>
            ) {
                // Null for a non-2xx status or an empty body, which is reported as a failure.
                val apiResponse: YouTubeVideos? = response.body()
                if (apiResponse != null) {
                    callback.onSuccessfulResponse(apiResponse)
                } else {
                    callback.onFailureResponse(call, HttpException(response))
                }
            }

            override fun onFailure(call: Call<YouTubeVideos>, t: Throwable) {
                callback.onFailureResponse(call, t)
            }
        })
    }
}
