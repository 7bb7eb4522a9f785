/*
 * Builds the Retrofit call that fetches the song feed in JSON format, taking its base URL from a
 * string resource through the shared AppHelper.
 */
package church.statecollege.android.services.services

import church.statecollege.android.R
import church.statecollege.android.models.songs.Songs
import church.statecollege.android.services.api.SongsRequestAPI
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants

import retrofit2.Call

class SongsService : BaseService() {

    fun createCall(): Call<Songs> {
        // getInstance() without a context returns null until AppHelper has been created, and in
        // that case the base URL falls back to the elvis default.
        val songsRequestAPI = createService(SongsRequestAPI::class.java,
                AppHelper.getInstance()?.applicationContext?.resources?.getString(R.string.feed_press_url)
                        ?: "")
        return songsRequestAPI.getSongs(Constants.FORMAT_JSON)
    }
}
