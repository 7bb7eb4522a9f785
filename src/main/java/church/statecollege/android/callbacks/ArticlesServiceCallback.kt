/*
 * Receives the outcome of an Articles request: the parsed body, or the Retrofit call and its
 * error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.articles.Articles

import retrofit2.Call

interface ArticlesServiceCallback {
    fun onSuccessfulResponse(articles: Articles)
    fun onFailureResponse(call: Call<Articles>, t: Throwable)
}
