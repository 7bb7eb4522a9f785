/*
 * Fetches calendar events in a one-year window asynchronously. getCalendar takes timeMin from the
 * given Calendar, moves that Calendar forward a year to get timeMax, and then enqueues a
 * CalendarService request with maxResults. The outcome goes to the callback: the body on success,
 * otherwise an HttpException or the thrown error.
 */
package church.statecollege.android.repositories

import church.statecollege.android.callbacks.CalendarServiceCallback
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.services.services.CalendarService
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object CalendarRepository {

    fun getCalendar(language: String, callback: CalendarServiceCallback, calendar: Calendar, maxResults: Int) {
        // getTime returns a new Date snapshot, so timeMin keeps the start value after the calendar
        // is advanced below.
        val timeMin = calendar.time

        // This mutates the caller's Calendar; afterwards it reads one year later. For example, day
        // 1 of a month in year N becomes day 1 of that month in year N+1.
        calendar.add(Calendar.YEAR, 1)

        val timeMax = calendar.time

        // The window is [timeMin, timeMax], both taken from the same Calendar, so they always lie
        // exactly one calendar year apart.
        val call = CalendarService(language, maxResults, timeMin, timeMax, "startTime", true).createCall()

        call.enqueue(object : Callback<GoogleCalendar> {
            override fun onFailure(call: Call<GoogleCalendar>, throwable: Throwable) {
                callback.onFailureResponse(call, throwable)
            }

            override fun onResponse(
                call: Call<GoogleCalendar>,
                response: Response<GoogleCalendar>
            ) {
                // A null body, as on a non-2xx status, is reported as a failure.
                response.body()?.let {
                    callback.onSuccessfulResponse(it)
                } ?: callback.onFailureResponse(call, HttpException(response))
            }
        })
    }
}
