/*
 * Retrofit call to the YouTube Data API v3 that lists items of one playlist, parsed into
 * YouTubeVideos.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.youtube.YouTubeVideos

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface YouTubeRequestAPI {

    /**
     * The leading slash makes the path absolute against the base URL's host; maxResults caps the
     * items returned in one page.
     */
    @GET("/youtube/v3/playlistItems")
    fun getYouTubeVideos(
        @Query("part") part: String,
        @Query("maxResults") maxResults: Int,
        @Query("playlistId") playlistId: String,
        @Query("key") key: String
    ): Call<YouTubeVideos>
}
