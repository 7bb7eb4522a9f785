package church.statecollege.android.places

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.activities.CalendarActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    @Before
    fun setUp() = resetAppSingletons()

    /** 50 events, each under the header of its own month (a header wherever the month changes). */
    @Test
    fun eventsListedUnderMonthHeaders() {
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.calendarRecyclerView)
        assertTrue(awaitUntil { list.adapter != null })
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        var header = ""
        var headers = 0
        var events = 0
        for (i in 0 until adapter.itemCount) {
            val row = adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            if (row.findViewById<TextView?>(R.id.recyclerViewHeaderTitle) != null) {
                assertNotEquals(header, text(R.id.recyclerViewHeaderTitle))
                header = text(R.id.recyclerViewHeaderTitle)
                headers++
                continue
            }
            events++
            val month = text(R.id.calendarEventMonth)
            assertTrue("$month under '$header'", header.isNotEmpty() && month.length == 3 && header.startsWith(month))
            assertTrue(text(R.id.calendarEventDate).matches(Regex("\\d{1,2}")))
            val time = text(R.id.calendarEventTime)
            assertTrue(time, time.matches(Regex("\\d{1,2}:\\d\\d [AP]M - \\d{1,2}:\\d\\d [AP]M")))
            if (text(R.id.calendarEventName) == "Sunday Morning Service") assertEquals("10:00 AM - 12:00 PM", time)
        }
        assertEquals(50, events)
        assertTrue(headers >= 3)
    }
}
