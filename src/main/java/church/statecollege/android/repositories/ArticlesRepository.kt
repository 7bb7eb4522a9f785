/*
 * Fetches articles asynchronously: getArticles builds an ArticlesService request from language,
 * position and limit, enqueues it, and sends the outcome to the given ArticlesServiceCallback. A
 * thrown transport error goes to onFailureResponse unchanged, a response with a body goes to
 * onSuccessfulResponse, and a response without one is wrapped in an HttpException.
 */
package church.statecollege.android.repositories

import church.statecollege.android.callbacks.ArticlesServiceCallback
import church.statecollege.android.models.articles.Articles
import church.statecollege.android.services.services.ArticlesService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object ArticlesRepository {

    fun getArticles(
            language: String,
            position: Int,
            callback: ArticlesServiceCallback,
            limit: Int
    ) {
        val call = ArticlesService(language, position, limit).createCall()


        call.enqueue(object : Callback<Articles> {
            override fun onFailure(call: Call<Articles>, t: Throwable) {
                callback.onFailureResponse(call, t)
            }

            // If response itself is null, neither callback method runs and the caller gets no
            // result.
            override fun onResponse(
                    call: Call<Articles>,
                    response: Response<Articles>?
            ) {
                // Only a non-null body reaches onSuccessfulResponse; an error status with an empty
                // body is reported as a failure.
                response?.body()?.let {
                    callback.onSuccessfulResponse(it)
                } ?: response?.let { callback.onFailureResponse(call, HttpException(it)) }
            }
        })
    }
}
