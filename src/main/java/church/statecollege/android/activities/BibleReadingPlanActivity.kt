/*
 * Shows a Bible reading plan screen whose chosen plan, Bible and day live in
 * BibleReadingPlanViewModel, are first set from the launch extras, and are displayed through
 * LiveData observers. Tapping one of the three selectors opens BibleReadingSelectionActivity on a
 * matching tab, passing the current choices. The result from that screen writes new choices back
 * into the view model, and the readings are then fetched again. The reading list, summary and
 * selector labels change only when the view model posts new values.
 */
package church.statecollege.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import church.statecollege.android.R
import church.statecollege.android.adapters.BibleReadingPlanAdapter
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.biblereading.Reading
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.BibleReadingPlanViewModel

import kotlinx.android.synthetic.main.activity_bible_reading_plan.*

class BibleReadingPlanActivity : BaseActivity() {

    private lateinit var viewModel: BibleReadingPlanViewModel

    override fun getShareURL(): String {
        return UtilsHelper.getLocalizedString(this, R.string.reading_plan_share_url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // screen's views already in place.
        setContentView(R.layout.activity_bible_reading_plan)
        super.onCreate(savedInstanceState)

        // Obtained before the intent extras are read, because each extra is written straight into
        // this view model's LiveData.
        this.viewModel = ViewModelProviders.of(this).get(BibleReadingPlanViewModel::class.java)

        toolbar?.let {
            it.title = UtilsHelper.getLocalizedString(this, R.string.bible_reading_plan)
        }

        // Plan and Bible extras are enum constant names; valueOf throws IllegalArgumentException
        // for a name that matches no constant.
        intent?.let {
            val readingPlan = it.getStringExtra(Constants.BIBLE_READING_PLAN)
            readingPlan?.let {
                viewModel.currentReadingPlan.value = BibleReadingPlanType.valueOf(it)
            }
        }
        // Each extra is removed once read, so later reads of this intent no longer find it.
        intent.removeExtra(Constants.BIBLE_READING_PLAN)

        intent?.let {
            val readingBible = it.getStringExtra(Constants.BIBLE)
            readingBible?.let {
                viewModel.currentBible.value = BibleType.valueOf(it)
            }
        }
        intent.removeExtra(Constants.BIBLE)

        intent?.let {
            // A missing day yields -1, and only days above zero are applied, so 0 or a negative
            // value leaves the view model's day as it was.
            val readingDay = it.getIntExtra(Constants.BIBLE_READING_DAY, -1)
            if (readingDay > 0) {
                viewModel.setCurrentDay(readingDay)
            }
        }
        intent.removeExtra(Constants.BIBLE_READING_DAY)

        val layoutManager = LinearLayoutManager(this)
        bibleReadingRecyclerView?.let {
            it.layoutManager = layoutManager
        }
        bibleReadingRecyclerView?.let {
            it.itemAnimator = DefaultItemAnimator()
        }

        // The three selectors open the selection screen on tab 0 for the plan, 1 for the Bible and
        // 2 for the day.
        planSelector?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startSelectionIntent(0)
            }
        })
        readingBibleSelector?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startSelectionIntent(1)
            }
        })
        daySelector?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startSelectionIntent(2)
            }
        })

        viewModel.currentDay.observe(this, Observer<Int> { day ->
            readingDayName?.let {
                it.text = day.toString()
            }
        })

        // All three selectors are made visible together with the summary text whenever a plan
        // summary arrives.
        viewModel.planDetails.observe(this, Observer<String> { summary ->
            planSelector?.visibility = View.VISIBLE
            readingBibleSelector?.visibility = View.VISIBLE
            daySelector?.visibility = View.VISIBLE
            readingSummaryText?.text = summary
        })

        val progressBar = findViewById<ProgressBar>(com.scrbchurch.app.R.id.progress_bar)
        // Every emitted list gets a fresh adapter rather than updating the old one; each emission
        // also shows the list and hides the progress bar.
        viewModel.readingPlan.observe(this, Observer<List<Reading>> { data ->
            bibleReadingRecyclerView?.adapter = BibleReadingPlanAdapter(data)
            bibleReadingRecyclerView.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        })

        // Labels show the enum's value in upper case, and a null value leaves the label empty.
        viewModel.currentReadingPlan.observe(this, Observer<BibleReadingPlanType> { type ->
            readingPlanName?.text = type.value?.toUpperCase()
        })

        viewModel.currentBible.observe(this, Observer<BibleType> { type ->
            readingBibleName?.text = type.value?.toUpperCase()
        })

        // Requests the readings once with whatever selections are present at this point.
        getReadingPlan()
    }

    // Passes the tab index and the current plan, Bible and day so the selection screen starts from
    // them; its answer comes back through onActivityResult.
    private fun startSelectionIntent(selectedTab: Int) {
        val intent = Intent(this, BibleReadingSelectionActivity::class.java)
        intent.putExtra(Constants.BIBLE_SELECTION_TAB, selectedTab)
        intent.putExtra(Constants.BIBLE, viewModel.currentBible.value.toString())
        intent.putExtra(Constants.BIBLE_READING_PLAN, viewModel.currentReadingPlan.value.toString())
        intent.putExtra(Constants.BIBLE_READING_DAY, viewModel.currentDay.value)
        this.startActivityForResult(intent, Constants.READING_SELECTION_RESULT_CODE)
    }

    private fun getReadingPlan() {
        val bible = viewModel.currentBible.value
        val readingPlan = viewModel.currentReadingPlan.value
        val day = viewModel.currentDay.value

        // Nothing is requested until plan, Bible and day are all set; the API language falls back
        // to "en" when there is no AppHelper instance or language.
        if (bible != null && readingPlan != null && day != null) {
            val apiLanguage = AppHelper.getInstance(applicationContext)?.apiLanguage ?: "en"
            viewModel.getReadingPlan(apiLanguage, bible, readingPlan, day)
        }
    }

    // Drops the adapter and the click listeners, whose anonymous objects refer back to this
    // activity, before the base teardown runs.
    override fun onDestroy() {
        bibleReadingRecyclerView?.adapter = null
        planSelector?.setOnClickListener(null)
        readingBibleSelector?.setOnClickListener(null)
        daySelector?.setOnClickListener(null)
        super.onDestroy()
    }

    override fun getActivityName(): ActivityName {
        return ActivityName.READING_PLAN
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returned data is applied whatever the request or result code; a missing day falls back
        // to day 1, while a missing plan or Bible keeps the current one.
        if (data != null) {
            val readingPlan = data.getStringExtra(Constants.BIBLE_READING_PLAN)
            readingPlan?.let {
                viewModel.currentReadingPlan.value = BibleReadingPlanType.valueOf(it)
            }

            val readingBible = data.getStringExtra(Constants.BIBLE)
            readingBible?.let {
                viewModel.currentBible.value = BibleType.valueOf(it)
            }

            val readingDay = data.getIntExtra(Constants.BIBLE_READING_DAY, 1)
            viewModel.setCurrentDay(readingDay)
        }
        // The readings are requested again even when no data came back, using the selections now
        // held in the view model.
        getReadingPlan()
        super.onActivityResult(requestCode, resultCode, data)
    }
}
