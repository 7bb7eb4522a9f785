/*
 * Fetches calendar events through CalendarRepository and publishes them grouped by month, with a
 * header entry before each month's first event. The same Calendar instance is passed to the
 * repository and then reused in the callback to read each event's month. Errors, or a null reply
 * or item list, leave eventList unchanged.
 */
package church.statecollege.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import church.statecollege.android.callbacks.CalendarServiceCallback
import church.statecollege.android.models.calendar.Event
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.repositories.CalendarRepository
import java.util.Calendar
import retrofit2.Call

class CalendarViewModel : ViewModel() {

    var eventList = MutableLiveData<List<Event>>()

    fun getCalendar(language: String) {
        val calendar = Calendar.getInstance()
        CalendarRepository.getCalendar(language, object : CalendarServiceCallback {
            override fun onSuccessfulResponse(googleCalendar: GoogleCalendar?) {
                googleCalendar?.items?.let {
                    val updatedList = mutableListOf<Event>()
                    // Calendar.MONTH starts at 0, so -1 guarantees a header before the first
                    // event.
                    var previousMonth = -1
                    it.forEach {
                        // An all-day event has a date and no date-time.
                        calendar.time = it.start?.dateTime ?: it.start?.date
                        // Insert a header entry whenever the month changes
                        if (calendar.get(Calendar.MONTH) != previousMonth) {
                            // The header copies the event's start, so it carries that month;
                            // events in January, January and February yield header, January,
                            // January, header, February.
                            updatedList.add(Event("", "", "", "", "", it.created, it.updated, "{HEADER}", "", it.start, it.end, it.originalStartTime, it.recurringEventId, it.iCalUID, it.sequence))
                        }
                        updatedList.add(it)
                        previousMonth = calendar.get(Calendar.MONTH)

                    }
                    eventList.value = updatedList
                }
            }

            override fun onFailureResponse(call: Call<GoogleCalendar>, t: Throwable) {

            }
        }, calendar, 50)
    }

}
