/*
 * Retrofit GET on index.php that returns one reading plan entry, parsed into BibleReadingPlan.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.biblereading.BibleReadingPlan

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BibleReadingRssAPI {

    /**
     * Null plan, bible, day or lang are left out of the URL, so only option, view, variant and
     * format are always sent.
     */
    @GET("index.php")
    fun getChapter(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("plan") plan: String?,
        @Query("bible") bible: String?,
        @Query("day") day: Int?,
        @Query("variant") variant: String,
        @Query("format") format: String,
        @Query("lang") lang: String?
    ): Call<BibleReadingPlan>
}
