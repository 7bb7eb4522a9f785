/*
 * Builds a Retrofit call for calendar events between two instants. It reads the calendar id and
 * the API key from string resources and formats both bounds as UTC timestamps. Unlike the services
 * built on getDomain, it uses the fixed base URL in Constants.GOOGLE_CALENDAR_URL.
 */
package church.statecollege.android.services.services

import church.statecollege.android.R
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.services.api.CalendarRequestApi
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import retrofit2.Call

class CalendarService(language: String, private val maxResults: Int, private val nowDate: Date, private val endDate: Date,
                      private val orderBy: String, private val singleEvents: Boolean): BaseService() {

    fun createCall(): Call<GoogleCalendar> {
        // The !! throws a NullPointerException when AppHelper has no instance, instead of falling
        // back as other services do.
        val context = AppHelper.getInstance()!!.applicationContext
        val calendar = context.resources.getString(R.string.google_calendar_url)
        val developerKey = context.resources.getString(R.string.google_developer_key)
        // The seconds are always followed by the fixed text ".743"; times are written in UTC, as
        // the Z says.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.743'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // For example, 14:05:09 local time in a UTC-5 zone is written as 19:05:09.743Z, whatever
        // the real milliseconds were.
        val now = format.format(nowDate)
        val end = format.format(endDate)

        return createService(CalendarRequestApi::class.java, Constants.GOOGLE_CALENDAR_URL).getCalendar(calendar, maxResults, now, end, orderBy, singleEvents, developerKey)
    }

}
