/*
 * Retrofit GET on the songs path, with only a format query, parsed into Songs.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.songs.Songs

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SongsRequestAPI {

    @GET("songs")
    fun getSongs(
        @Query("format") format: String
    ): Call<Songs>
}
