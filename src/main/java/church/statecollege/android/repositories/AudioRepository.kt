/*
 * Fetches sermons and songs asynchronously through two independent methods that share no state.
 * Each builds its service call, enqueues it and forwards the outcome to its own callback. A thrown
 * network or conversion error reaches onFailureResponse as is. A response with a body reaches
 * onSuccessfulResponse; otherwise an HttpException built from that response is reported.
 */
package church.statecollege.android.repositories

import church.statecollege.android.callbacks.SermonsServiceCallback
import church.statecollege.android.callbacks.SongServiceCallback
import church.statecollege.android.models.sermons.Sermons
import church.statecollege.android.models.songs.Songs
import church.statecollege.android.services.services.SermonsService
import church.statecollege.android.services.services.SongsService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object AudioRepository {
    fun getSermons(language: String, callback: SermonsServiceCallback) {
        // The second service argument is fixed at 100 here, so callers cannot change it.
        val call = SermonsService(language, 100).createCall()

        call.enqueue(object : Callback<Sermons> {
            override fun onFailure(call: Call<Sermons>, t: Throwable) {
                callback.onFailureResponse(call, t)
            }

            override fun onResponse(call: Call<Sermons>, response: Response<Sermons>) {
                // A null body, as on a non-2xx status, is reported as a failure.
                response.body()?.let { callback.onSuccessfulResponse(it) }
                    ?: callback.onFailureResponse(call, HttpException(response))
            }
        })
    }

    fun getSongs(callback: SongServiceCallback) {
        // Unlike sermons, songs are requested without a language.
        val call = SongsService().createCall()

        call.enqueue(object : Callback<Songs> {
            override fun onFailure(call: Call<Songs>, t: Throwable) {
                callback.onFailureResponse(call, t)
            }

            override fun onResponse(call: Call<Songs>, response: Response<Songs>) {
                // Same routing as getSermons: the body on success, otherwise an HttpException made
                // from this response.
                response.body()?.let { callback.onSuccessfulResponse(it) }
                    ?: callback.onFailureResponse(call, HttpException(response))
            }
        })
    }
}
