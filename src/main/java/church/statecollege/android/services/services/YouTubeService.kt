/*
 * Builds the Retrofit call that lists videos from one playlist on the YouTube endpoint. It passes
 * the constructor's part, result count and playlist id, plus a developer key read from string
 * resources. Each createCall calls createService again.
 */
package church.statecollege.android.services.services

import church.statecollege.android.R
import church.statecollege.android.models.youtube.YouTubeVideos
import church.statecollege.android.services.api.YouTubeRequestAPI
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants

import retrofit2.Call

class YouTubeService(val part: String, val maxResults: Int, val playlistId: String) : BaseService() {

    fun createCall(): Call<YouTubeVideos> {
        return createService(YouTubeRequestAPI::class.java, Constants.YOUTUBE_URL).getYouTubeVideos(part, maxResults, playlistId,
                AppHelper.getInstance()?.applicationContext?.resources?.getString(R.string.google_developer_key)
                        ?: "")
    }
}
