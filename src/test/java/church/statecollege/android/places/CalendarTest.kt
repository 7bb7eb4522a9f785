/*
 * Loads the calendar screen against the stub server. It checks how events are grouped under month
 * headers and printed, where an all-day event is placed, and how the requested time window is
 * written. interceptCalendarCalls lets a test rewrite the calendar server's response before the
 * app reads it. The default zone is saved when each test instance is created and restored after
 * the test, because the last test changes it.
 */
package church.statecollege.android.places

import android.app.AlarmManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.activities.CalendarActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.interceptCalendarCalls
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.services.services.CalendarService
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * Read when JUnit creates the instance for each test.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() = resetAppSingletons()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** 50 events, each under the header of its own month (a header wherever the month changes). */
    @Test
    fun eventsListedUnderMonthHeaders() {
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.calendarRecyclerView)
        assertTrue(awaitUntil { list.adapter != null })
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The last header seen; it stays empty until the first header row.
        var header = ""
        var headers = 0
        var events = 0
        for (i in 0 until adapter.itemCount) {
            // Each position gets a holder of its own view type, bound by hand, so header and event
            // rows are both read, whether visible or not.
            val row = adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            // Only header rows contain this view; on an event row the lookup returns null.
            if (row.findViewById<TextView?>(R.id.recyclerViewHeaderTitle) != null) {
                // Two successive headers must differ, because a new header appears only where the
                // month changes.
                assertNotEquals(header, text(R.id.recyclerViewHeaderTitle))
                header = text(R.id.recyclerViewHeaderTitle)
                headers++
                continue
            }
            events++
            val month = text(R.id.calendarEventMonth)
            // The event's three-letter month must begin the header above it. For example, "Mar"
            // passes under a header that starts with "Mar", such as "March".
            assertTrue("$month under '$header'", header.isNotEmpty() && month.length == 3 && header.startsWith(month))
            assertTrue(text(R.id.calendarEventDate).matches(Regex("\\d{1,2}")))
            val time = text(R.id.calendarEventTime)
            // A start and an end, each in 12-hour form with AM or PM, for example "7:00 PM - 8:30
            // PM".
            assertTrue(time, time.matches(Regex("\\d{1,2}:\\d\\d [AP]M - \\d{1,2}:\\d\\d [AP]M")))
            if (text(R.id.calendarEventName) == "Sunday Morning Service") assertEquals("10:00 AM - 12:00 PM", time)
        }
        assertEquals(50, events)
        // At least three headers, so the 50 events span at least three months.
        assertTrue(headers >= 3)
    }

    /** The server's first event made all-day, as Google Calendar sends one: a date and no date-time. */
    @Test
    fun allDayEventIsListedOnItsDay() {
        var day = ""
        interceptCalendarCalls { chain ->
            val response = chain.proceed(chain.request())
            var n = 0
            // Matches every "start" or "end" object that holds a dateTime. Group 1 is start or
            // end, group 2 is the date, and group 3 is its day of the month.
            val json = Regex(""""(start|end)": \{"dateTime": "(\d{4}-\d\d-(\d\d))T[^}]*\}""").replace(response.body()!!.string()) {
                // The first match is taken as the first event's start. Its day loses any leading
                // zero, so "07" becomes "7", the form the list prints.
                if (n == 0) day = it.groupValues[3].trimStart('0')
                // Only the first two matches become date-only objects; every later match is kept
                // unchanged.
                if (n++ < 2) "\"${it.groupValues[1]}\": {\"date\": \"${it.groupValues[2]}\"}" else it.value
            }
            // string() consumed the original body, so the response is rebuilt around the rewritten
            // JSON.
            response.newBuilder().body(ResponseBody.create(MediaType.get("application/json"), json)).build()
        }
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.calendarRecyclerView)
        assertTrue(awaitUntil { list.adapter != null })
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Position 1 is the first event, since position 0 is the month header the previous test
        // requires ahead of every event.
        val first = adapter.createViewHolder(list, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView
        assertEquals(day, first.findViewById<TextView>(R.id.calendarEventDate).text.toString())
    }

    /** The requested window is sent in UTC, as its "Z" says, whatever the device's zone. */
    @Test
    fun windowIsSentInUtc() {
        // Robolectric's alarm shadow puts back, after each test, the zone it first saw: it is made first.
        RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java)
        // New York differs from UTC by several hours, so a window written in local time without
        // conversion would miss the instant by that much.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val now = Date()
        // Both ends of the window are the same instant. Only the request is built; nothing is
        // sent.
        val url = CalendarService("en", 50, now, now, "startTime", true).createCall().request().url()
        // Instant.parse reads timeMin as an ISO instant; the comparison is to the whole second, so
        // milliseconds are dropped from now.
        assertEquals(now.time / 1000, Instant.parse(url.queryParameter("timeMin")).epochSecond)
    }
}
