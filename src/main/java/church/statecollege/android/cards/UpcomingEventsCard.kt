/*
 * Shows a short list of upcoming calendar events in a card. setData sets the title and gives the
 * recycler view a linear layout manager, a default animator and a CalendarAdapter over the
 * calendar's items. It then makes both the card and the list open CalendarActivity when clicked.
 * The recycler view is kept in a field so that onDetachedFromWindow can clear its click handler
 * and adapter. After that the card shows no events until setData runs again.
 */
package church.statecollege.android.cards

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.activities.CalendarActivity
import church.statecollege.android.adapters.CalendarAdapter
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.utils.UtilsHelper

class UpcomingEventsCard : CardView {
    /**
     * Set in setData and cleared on detach; each use checks it for null.
     */
    private var calendarRecyclerView: RecyclerView? = null
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        inflate(context, R.layout.card_upcoming_events, this)
    }

    fun setData(googleCalendar: GoogleCalendar) {
        setVisibility(VISIBLE)
        val titleTextView: TextView = findViewById(R.id.upcomingEventsCardTitle)
        titleTextView.setText(
            UtilsHelper.getLocalizedString(
                context,
                R.string.upcoming_events
            )
        )
        // Built from the application context; a new layout manager and adapter are created on
        // every setData call.
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(
            context.applicationContext
        )
        calendarRecyclerView = findViewById(R.id.calendarCardRecyclerView)
        if (calendarRecyclerView != null) {
            calendarRecyclerView!!.setLayoutManager(layoutManager)
        }
        if (calendarRecyclerView != null) {
            calendarRecyclerView!!.setItemAnimator(DefaultItemAnimator())
        }
        if (calendarRecyclerView != null) {
            calendarRecyclerView!!.setAdapter(
                CalendarAdapter(
                    googleCalendar.items,
                    true
                )
            )
        }
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                openCalendar()
            }
        })
        // The list gets its own click handler, so a click on it also leads to the calendar and not
        // only a click on the card around it.
        if (calendarRecyclerView != null) {
            calendarRecyclerView!!.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    openCalendar()
                }
            })
        }
    }

    /**
     * Starts the activity with a plain intent on this view's context.
     */
    private fun openCalendar() {
        val intent = Intent(context, CalendarActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Clears the list's handler and adapter before dropping the field, then removes the card's own
     * handler.
     */
    override fun onDetachedFromWindow() {
        if (calendarRecyclerView != null) {
            calendarRecyclerView!!.setOnClickListener(null)
        }
        if (calendarRecyclerView != null) {
            calendarRecyclerView!!.setAdapter(null)
        }
        calendarRecyclerView = null
        setOnClickListener(null)
        super.onDetachedFromWindow()
    }
}
