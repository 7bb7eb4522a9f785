/*
 * Retrofit GET that returns the sermon list, parsed into Sermons.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.sermons.Sermons

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SermonsRequestAPI {

    /**
     * The path is a fixed page, not index.php. lang is dropped when null; limit is always sent.
     */
    @GET("mediya/propovedi/vse-propovedi.html")
    fun getSermons(
        @Query("format") format: String,
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("limit") limit: Int,
        @Query("lang") language: String?
    ): Call<Sermons>
}
