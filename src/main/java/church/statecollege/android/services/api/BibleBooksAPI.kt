/*
 * Retrofit GET on index.php that returns the list of Bible books, parsed into Books.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.bible.Books

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BibleBooksAPI {

    /**
     * When bible or format is null, Retrofit omits it from the query string; lang is always sent.
     */
    @GET("index.php")
    fun getBibleBooks(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("bible") bible: String?,
        @Query("variant") variant: String,
        @Query("format") format: String?,
        @Query("lang") lang: String,
    ): Call<Books>
}
