/*
 * Retrofit GET on index.php that fetches chapter text as a list of Chapter objects.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.bible.Chapter

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BibleRssAPI {

    /**
     * Any null among bible, book, chapter and lang is omitted from the query string; the other
     * four are always sent.
     */
    @GET("index.php")
    fun getChapter(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("bible") bible: String?,
        @Query("book") book: Int?,
        @Query("chapter") chapter: Int?,
        @Query("variant") variant: String,
        @Query("format") format: String,
        @Query("lang") lang: String?
    ): Call<List<Chapter>>
}
