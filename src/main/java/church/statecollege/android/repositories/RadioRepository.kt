package church.statecollege.android.repositories

import church.statecollege.android.callbacks.RadioServiceCallback
import church.statecollege.android.models.radio.RecentSongs
import church.statecollege.android.services.services.RadioRecentSongsService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Repository that fetches the recently played radio songs over the network
 * using the services module.
 */
object RadioRepository {



    /**
     * Enqueues the request and returns at once. The result arrives later through callback.
     */
    fun getRecentSongs(callback: RadioServiceCallback) {
        val recentSongsService: Call<RecentSongs> =
            RadioRecentSongsService().createCall()
        recentSongsService.enqueue(object: Callback<RecentSongs> {
            override fun onResponse(
                call: Call<RecentSongs>,
                response: Response<RecentSongs>
            ) {
                // body() is null for a non-2xx status or an empty body. That is reported as a
                // failure.
                val songs: RecentSongs? = response.body()
                if (songs != null) {
                    callback.onSuccessfulResponse(songs)
                } else {
                    callback.onFailureResponse(call, HttpException(response))
                }
            }

            // Called for network errors or a response that cannot be converted.
            override fun onFailure(call: Call<RecentSongs>, t: Throwable) {
                callback.onFailureResponse(call, t)
            }
        })
    }
}
