/*
 * Shows calendar events in a RecyclerView that mixes month header rows with event rows. An entry
 * whose summary is "{HEADER}" gets the header type and layout; every other entry gets one of two
 * event layouts, chosen by isCard. Binding formats the entry's start and end with patterns in the
 * holder's locale and fills only the text views the inflated layout actually has. This lets one
 * holder class serve all three layouts. When isCard is true, tapping an item opens
 * CalendarActivity.
 */
package church.statecollege.android.adapters

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.activities.CalendarActivity
import church.statecollege.android.models.calendar.Event
import church.statecollege.android.utils.AppHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarAdapter(val eventList: List<Event>?, val isCard: Boolean) : RecyclerView.Adapter<CalendarAdapter.MyViewHolder>() {
    /**
     * View type ids; the two values only need to differ.
     */
    private var MONTH = 0
    private var EVENT = 1

    // Entries whose summary is "{HEADER}" are shown as month headers
    override fun getItemViewType(position: Int): Int
        = if ("{HEADER}" == eventList?.get(position)?.summary) MONTH else EVENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // lateinit lets each branch assign the view once before it is returned.
        lateinit var view: View
        if (EVENT == viewType) {
            if (isCard) view = LayoutInflater.from(parent.context)
                .inflate(R.layout.calendar_event_item, parent, false)
            else  view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_calendar_event_item, parent, false)

        } else view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_header_item, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val event = eventList?.get(position)
        // An all-day event has only a date, which stands for its start and end.
        val start = event?.start?.dateTime ?: event?.start?.date
        // The end time uses the same dateTime-then-date fallback as the start.
        val end = event?.end?.dateTime ?: event?.end?.date
        // The formatters are built on every bind from the holder's locale. "h:mm a" gives 2:05 PM,
        // "MMM" a short month such as Mar, "LLLL" the standalone full month such as March, and "d"
        // the day with no padding.
        val timeFormatter: SimpleDateFormat = SimpleDateFormat("h:mm a", holder.locale)
        val monthFormat: SimpleDateFormat = SimpleDateFormat("MMM", holder.locale)
        val fullMonthFormat: SimpleDateFormat = SimpleDateFormat("LLLL", holder.locale)
        val dateFormat: SimpleDateFormat = SimpleDateFormat("d", holder.locale)

        // Each assignment is skipped when the current layout has no view with that id, because
        // findViewById returned null.
        if (holder.eventName != null) holder.eventName!!.text = event?.summary
        if (holder.evenDate != null) holder.evenDate!!.text = dateFormat.format(start)
        if (holder.eventMonth != null) holder.eventMonth!!.text = monthFormat.format(start)
        // Example output: "9:00 AM - 10:30 AM".
        if (holder.eventTime != null) holder.eventTime!!.text = timeFormatter.format(start) + " - " + timeFormatter.format(
            end
        )
        // Header rows take their title from the entry's start, so a header entry starting in March
        // shows "March" with an English locale.
        if (holder.recyclerViewHeaderTitle != null) {
            holder.recyclerViewHeaderTitle!!.text = fullMonthFormat.format(start)
        }

        // Only card-mode lists get a click listener; in the other mode the rows do nothing when
        // tapped.
        if (isCard && holder.calendarMainItemView != null) {
            holder.calendarMainItemView!!.setOnClickListener {
                // The view field is a mutable var, so it is checked again when the click fires.
                if (holder.calendarMainItemView != null) {
                    val context = holder.calendarMainItemView!!.context
                    if (context != null) {
                        val calendarActivityIntent = Intent(context, CalendarActivity::class.java)
                        context.startActivity(calendarActivityIntent)
                    }
                }
            }
        }
    }

    /**
     * A null list yields no rows, so get(position) is never reached with a null list.
     */
    override fun getItemCount(): Int = eventList?.size ?: 0


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var calendar: Calendar? = Calendar.getInstance()
        var evenDate: TextView? = itemView.findViewById(R.id.calendarEventDate)
        var eventName: TextView? = itemView.findViewById(R.id.calendarEventName)
        var eventTime: TextView? = itemView.findViewById(R.id.calendarEventTime)
        var eventLocation: TextView? = itemView.findViewById(R.id.eventLocation)
        var eventMonth: TextView? = itemView.findViewById(R.id.calendarEventMonth)
        var recyclerViewHeaderTitle: TextView? = itemView.findViewById(R.id.recyclerViewHeaderTitle)
        var calendarMainItemView: View? = itemView.findViewById(R.id.calendarMainItemView)
        var locale: Locale? = null

        /**
         * The locale is taken once per holder from AppHelper's apiLanguage. It falls back to "en"
         * when the helper or the language is null, so a later language change shows only in newly
         * created holders.
         */
        init {
            val appHelper = AppHelper.getInstance(itemView.context.applicationContext)
            val language = appHelper?.apiLanguage ?: "en"
            locale = Locale(language)
        }
    }
}
