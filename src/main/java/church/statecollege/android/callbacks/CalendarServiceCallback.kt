/*
 * Receives a GoogleCalendar, which may be null, on success, or the failed Retrofit call and its
 * error.
 */
package church.statecollege.android.callbacks

import church.statecollege.android.models.calendar.GoogleCalendar

import retrofit2.Call

interface CalendarServiceCallback {
    fun onSuccessfulResponse(googleCalendar: GoogleCalendar?)
    fun onFailureResponse(call: Call<GoogleCalendar>, t: Throwable)
}
