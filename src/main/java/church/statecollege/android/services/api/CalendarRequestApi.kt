/*
 * Retrofit call to the Google Calendar API v3 events list for one calendar, with the response
 * parsed into GoogleCalendar.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.calendar.GoogleCalendar

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CalendarRequestApi {

    /**
     * calendarid fills the path segment. The leading slash makes the path absolute, so it replaces
     * any path in the base URL. With singleEvents true, recurring events are expanded into single
     * instances.
     */
    @GET("/calendar/v3/calendars/{calendarid}/events")
    fun getCalendar(
        @Path("calendarid") calendarid: String,
        @Query("maxResults") maxResults: Int,
        @Query("timeMin") timeMin: String,
        @Query("timeMax") timeMax: String,
        @Query("orderBy") orderBy: String,
        @Query("singleEvents") singleEvents: Boolean,
        @Query("key") key: String
    ): Call<GoogleCalendar>
}
