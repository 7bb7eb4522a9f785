/*
 * Retrofit GET that returns a radio station's recently played songs as RecentSongs.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.radio.RecentSongs

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface RadioRecentSongsAPI {

    /**
     * station fills the path segment; the no-cache header asks for a fresh list.
     */
    @GET("recentfeed/{station}/json/")
    @Headers("Cache-Control: no-cache")
    fun getSongs(@Path("station") station: String): Call<RecentSongs>
}
