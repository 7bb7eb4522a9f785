/*
 * Retrofit description of the articles request, a GET on index.php whose arguments all become
 * query parameters and whose response parses into Articles.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.articles.Articles

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ArticlesRequestAPI {

    /**
     * limit, page and lang are nullable; Retrofit leaves out a query parameter whose value is
     * null.
     */
    @GET("index.php")
    fun getArticles(
        @Query("option") option: String,
        @Query("view") view: String,
        @Query("layout") layout: String,
        @Query("task") task: String,
        @Query("id") id: Int,
        @Query("format") format: String,
        @Query("limit") limit: Int?,
        @Query("page") page: Int?,
        @Query("lang") lang: String?
    ): Call<Articles>
}
