/*
 * Retrofit GET on index.php that fetches the chapters for a plan as a list of Chapter objects.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.bible.Chapter

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BiblePlanRssAPI {

    /**
     * A null plan or lang is dropped from the URL; variant and format are always sent.
     */
    @GET("index.php")
    fun getChapter(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("plan") plan: String?,
        @Query("variant") variant: String,
        @Query("format") format: String,
        @Query("lang") lang: String?
    ): Call<List<Chapter>>
}
