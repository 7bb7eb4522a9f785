/*
 * Retrofit GET on index.php that returns scripture text, parsed into ScriptureList.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.bible.ScriptureList

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BibleScriptureAPI {

    /**
     * Each positional argument is nullable and omitted from the URL when null, so a request may
     * carry any subset of them; option, view, variant and format are always sent.
     */
    @GET("index.php")
    fun getScripture(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("bible") bible: String?,
        @Query("book") book: Int?,
        @Query("chapter") chapter: Int?,
        @Query("verse") verse: Int?,
        @Query("endchapter") endchapter: Int?,
        @Query("endverse") endverse: Int?,
        @Query("variant") variant: String,
        @Query("format") format: String,
        @Query("lang") lang: String?
    ): Call<ScriptureList>
}
