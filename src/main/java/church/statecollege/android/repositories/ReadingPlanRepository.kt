/*
 * Starts one asynchronous request for a Bible reading plan and reports the result through
 * BibleReadingServiceCallback. getReadingPlan passes its arguments to BibleReadingRssService,
 * which builds the Retrofit call, and then enqueues that call. Retrofit then invokes either
 * onResponse or onFailure once, and that callback forwards either the parsed plan or an error.
 */
package church.statecollege.android.repositories

import church.statecollege.android.callbacks.BibleReadingServiceCallback
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.biblereading.BibleReadingPlan
import church.statecollege.android.services.services.BibleReadingRssService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Repository that fetches the Bible reading plan over the network
 * using the services module.
 */
object ReadingPlanRepository {
    fun getReadingPlan(language: String, currentBible: BibleType,
                               currentReadingPlan: BibleReadingPlanType, currentDay: Int?,
                               callback: BibleReadingServiceCallback){
        // currentDay is nullable and is passed on unchanged, so the service decides what a null
        // day means.
        val service: Call<BibleReadingPlan> =
            BibleReadingRssService(
                language, currentBible,
                currentReadingPlan, currentDay
            ).createCall()
        service.enqueue(object : Callback<BibleReadingPlan> {
            override fun onResponse(
                call: Call<BibleReadingPlan>,
                response: Response<BibleReadingPlan>
            ) {
                // body() is null for a non-2xx status or an empty body. That is reported as a
                // failure.
                val readingPlan: BibleReadingPlan? = response.body()
                if (readingPlan != null) {
                    callback.onSuccessfulResponse(readingPlan)
                } else {
                    callback.onFailureResponse(call, HttpException(response))
                }
            }

            override fun onFailure(
                call: Call<BibleReadingPlan>,
                t: Throwable
            ) {
                // Network errors and errors raised while reading the response arrive here and
                // reach the caller unchanged. They go through the same failure callback that is
                // used for a response with no body.
                callback.onFailureResponse(call, t)
            }
        })
    }
}
