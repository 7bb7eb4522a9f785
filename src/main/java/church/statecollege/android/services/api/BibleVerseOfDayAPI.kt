/*
 * Retrofit GET on index.php that returns a verse of the day, parsed into VerseOfDay.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.bible.VerseOfDay

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BibleVerseOfDayAPI {

    /**
     * A null bible, day or lang is omitted from the query string; variant and format are always
     * sent.
     */
    @GET("index.php")
    fun getVerseOfDay(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("bible") bible: String?,
        @Query("day") day: Int?,
        @Query("variant") variant: String,
        @Query("format") format: String,
        @Query("lang") lang: String?
    ): Call<VerseOfDay>
}
