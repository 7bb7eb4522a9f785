package church.statecollege.android.repositories

import church.statecollege.android.callbacks.VerseOfDayServiceCallBack
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.VerseOfDay
import church.statecollege.android.services.services.BibleVerseOfDayService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Repository that fetches the verse of the day over the network
 * using the services module.
 */
object VerseOfDayCardViewRepository {
    /**
     * The second service argument is always null here. The request is enqueued and the method
     * returns at once.
     */
    fun getVerseOfDay(language: String, bible: BibleType, callBack: VerseOfDayServiceCallBack){
        val verseOfDayService: Call<VerseOfDay> =
            BibleVerseOfDayService(
                language, null, bible
            ).createCall()
        verseOfDayService.enqueue(object : Callback<VerseOfDay> {
            override fun onResponse(
                call: Call<VerseOfDay>,
                response: Response<VerseOfDay>?
            ) {
                // response is typed as nullable, so a null response and a null body both leave
                // this null. A response without a body is reported as a failure.
                var verseOfDay: VerseOfDay? = null
                if (response != null) {
                    verseOfDay = response.body()
                }
                if (verseOfDay != null) {
                    callBack.onSuccessfulResponse(verseOfDay)
                } else if (response != null) {
                    callBack.onFailureResponse(call, HttpException(response))
                }
            }

            override fun onFailure(call: Call<VerseOfDay>, t: Throwable) {
                callBack.onFailureResponse(call, t)
            }
        })
    }
}
