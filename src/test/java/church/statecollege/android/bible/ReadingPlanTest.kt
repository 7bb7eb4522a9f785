/*
 * Robolectric tests of the Bible reading plan: the screen's header texts and grouped readings,
 * picking a day, clamping a day beyond a plan's length, and the summary line for verse ranges.
 * Each test starts from fresh app singletons, so nothing stored by an earlier test decides the
 * default plan or Bible.
 */
package church.statecollege.android.bible

import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.activities.BibleReadingSelectionActivity
import church.statecollege.android.adapters.BibleReadingPlanAdapter
import church.statecollege.android.awaitUntil
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.biblereading.ReadingDetails
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.BibleReadingPlanViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReadingPlanTest {
    @Before
    fun setUp() = resetAppSingletons()

    private fun BibleReadingPlanActivity.texts() =
        listOf(R.id.readingPlanName, R.id.readingBibleName, R.id.readingDayName, R.id.readingSummaryText).map { text(it) }

    @Test
    fun readingsUnderHeadersAndAPickedDayReloads() {
        val activity = openReadingPlan()
        // With no extras, the plan, Bible and day fall back to TTB, KJB and day 1.
        assertEquals(listOf("TTB", "KJB", "1", "Genesis 1:1-13, Matthew 1:18-23"), activity.texts())
        // Genesis 1:1-13 and Matthew 1:18-23, each under its book/chapter header.
        val list = activity.findViewById<RecyclerView>(R.id.bibleReadingRecyclerView)
        val adapter = list.adapter as BibleReadingPlanAdapter
        assertEquals(21, adapter.itemCount)
        // View type 1 is a header row. Genesis 1:1-13 takes positions 0 to 13, a header plus 13
        // verses. Matthew's header sits at 14 and verses 18-23 fill 15 to 20, which makes 21
        // items.
        val headers = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 }
        assertEquals(listOf(0, 14), headers)
        // Headers are bound straight through the adapter, so no layout pass is needed to read
        // them.
        assertEquals(listOf("Genesis 1", "Matthew 1"), headers.map { position ->
            adapter.createViewHolder(list, 1).also { adapter.bindViewHolder(it, position) }
                .itemView.findViewById<TextView>(R.id.recyclerViewHeaderTitle).text.toString()
        })

        activity.select(R.id.daySelector, BibleReadingSelectionActivity::class.java, 2) {
            val grid = it.findViewById<GridView>(R.id.gridView)
            // The Day tab lists 365 days; cell 2 is day 3.
            assertEquals(365, grid.adapter.count)
            grid.performItemClick(null, 2, 0)
        }
        assertTrue(awaitUntil { activity.texts() == listOf("TTB", "KJB", "3", "John 3:1-17") })
    }

    @Test
    fun dayPastThePlansLengthIsClamped() {
        val viewModel = BibleReadingPlanViewModel(RuntimeEnvironment.getApplication())
        viewModel.currentReadingPlan.value = BibleReadingPlanType.PROVERBS_PLAN
        viewModel.setCurrentDay(40)
        // Asking for day 40 on the Proverbs plan stores 31, its last day.
        assertEquals(31, viewModel.currentDay.value)
    }

    @Test
    fun summaryOfRangesAcrossChapters() {
        // The first detail, with verse fields of 0, yields whole chapters, Genesis 1-2. The second
        // spans two chapters, John 3:16-4:2.
        val details = listOf(ReadingDetails("1", "1", "0", "2", "0"), ReadingDetails("43", "3", "16", "4", "2"))
        assertEquals("Genesis 1-2, John 3:16-4:2",
            UtilsHelper.makeReadingPlanSummaryText(RuntimeEnvironment.getApplication(), details))
    }
}
