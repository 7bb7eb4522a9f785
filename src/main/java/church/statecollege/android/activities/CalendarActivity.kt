/*
 * Shows the calendar's events in a vertical list. The view model fetches events for the app's API
 * language and posts them as LiveData, and the observer swaps in a new CalendarAdapter and hides
 * the progress bar.
 */
package church.statecollege.android.activities

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import church.statecollege.android.R
import church.statecollege.android.adapters.CalendarAdapter
import church.statecollege.android.models.calendar.Event
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.CalendarViewModel

import kotlinx.android.synthetic.main.activity_calendar.*

class CalendarActivity : BaseActivity() {
    private lateinit var viewModel: CalendarViewModel

    override fun getShareURL(): String {
        return UtilsHelper.getLocalizedString(this, R.string.calendar_share_url)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // screen's views already in place.
        setContentView(R.layout.activity_calendar)
        super.onCreate(savedInstanceState)

        toolbar?.let {
            it.title = UtilsHelper.getLocalizedString(this, R.string.calendar)
        }

        val layoutManager = LinearLayoutManager(applicationContext)
        calendarRecyclerView?.let {
            it.layoutManager = layoutManager
        }
        calendarRecyclerView?.let {
            it.itemAnimator = DefaultItemAnimator()
        }

        viewModel = ViewModelProviders.of(this).get(CalendarViewModel::class.java)
        val progressBar = findViewById<ProgressBar>(com.scrbchurch.app.R.id.progress_bar)
        // Each emitted list replaces the adapter with a new one, shows the list and hides the
        // progress bar.
        viewModel.eventList.observe(this, Observer<List<Event>> { data ->
            calendarRecyclerView?.adapter = CalendarAdapter(data, false)
            calendarRecyclerView?.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        })
        // Falls back to "en" when there is no AppHelper instance or language, then starts the
        // fetch whose result reaches the observer registered above.
        val apiLanguage = AppHelper.getInstance(applicationContext)?.apiLanguage ?: "en"
        viewModel.getCalendar(apiLanguage)
    }

    override fun getActivityName():ActivityName {
        return ActivityName.CALENDAR
    }
}
