/*
 * Shows a grid of day numbers for the reading plan named in the hosting activity's start intent,
 * and lets the user pick a day. onCreateView reads the Bible, plan and day extras into fields and
 * hands the plan and day to DayAdapter. DayAdapter sizes the grid from the plan's maxDays and
 * colours the current day green. Tapping a cell sends the Bible, plan and tapped day back as an OK
 * result and finishes the activity.
 */
package church.statecollege.android.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import church.statecollege.android.R
import church.statecollege.android.models.BibleReadingPlanModel
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

class ReadingDayTabFragment : Fragment() {
    private var gridview: GridView? = null
    private var readingPlan: BibleReadingPlanType? = null
    /**
     * One-based day. It starts at 1, is replaced by the intent extra, and then by the tapped cell.
     */
    private var day = 1
    /**
     * Used when the intent has no BIBLE extra, and always echoed back in the result intent.
     */
    private var bible = BibleType.KING_JAMES_BIBLE

    /**
     * Detaching the listener and adapter drops the grid's references to the anonymous listener and
     * adapter before the fields are nulled.
     */
    override fun onDestroy() {
        gridview?.onItemClickListener = null
        gridview?.adapter = null
        gridview = null
        readingPlan = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.grid_view_fragment, container, false)
        val startIntent = activity?.intent
        if (startIntent != null) {
            val planString: String? = startIntent.getStringExtra(Constants.BIBLE_READING_PLAN)
            val bibleString = startIntent.getStringExtra(Constants.BIBLE)
            if (bibleString != null) {
                // Enum valueOf throws IllegalArgumentException if the extra is not the exact name
                // of a BibleType constant. The same holds for the plan on the next branch.
                bible = BibleType.valueOf(bibleString)
            }
            if (planString != null) {
                readingPlan = BibleReadingPlanType.valueOf(planString)
            }
            day = startIntent.getIntExtra(Constants.BIBLE_READING_DAY, 1)
            gridview = rootView.findViewById(R.id.gridView)
            // With no plan extra no adapter is attached, so the grid shows no cells to tap.
            if (readingPlan != null && gridview != null) {
                gridview!!.adapter = DayAdapter(rootView.context, readingPlan!!, day)
            }
            gridview?.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, pos: Int, id: Long) {
                    if (parent?.context?.applicationContext == null) {
                        return
                    }
                    // Grid positions are zero-based and days are one-based, so tapping position 0
                    // returns day 1.
                    day = pos + 1
                    val returnIntent = Intent()
                    returnIntent.putExtra(Constants.BIBLE, bible.toString())
                    returnIntent.putExtra(Constants.BIBLE_READING_PLAN, readingPlan.toString())
                    returnIntent.putExtra(Constants.BIBLE_READING_DAY, day)
                    // The result must be set before finish so the calling activity receives it.
                    activity?.setResult(Activity.RESULT_OK, returnIntent)
                    activity?.finish()
                }
            }
        }
        return rootView
    }

    /**
     * Renders one cell per day of the plan, each labelled position + 1. The plan's day count comes
     * from the shared plan list rather than from stored item data.
     */
    class DayAdapter(
        private val mContext: Context,
        private val readingPlanType: BibleReadingPlanType,
        private val day: Int
    ) : BaseAdapter() {

        /**
         * The plan list is fetched on every call and indexed by the position UtilsHelper reports
         * for the plan type. For a plan with maxDays 365, this yields cells labelled 1 to 365.
         */
        override fun getCount(): Int {
            val list: List<BibleReadingPlanModel> =
                UtilsHelper.getReadingPlanList(mContext.applicationContext)
            val pos = UtilsHelper.getReadingPlanPos(mContext.applicationContext, readingPlanType)
            return list[pos].maxDays
        }

        /**
         * Cells are built from the position alone, so no item object or stable id is provided.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        // create a new TextView for each day referenced by the Adapter
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val textView: TextView
            // A new TextView is set up only when there is no recycled view. setPadding takes raw
            // pixels, while the text size is in sp.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                textView = TextView(mContext)
                textView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                textView.setPadding(8, 8, 8, 8)
                textView.gravity = Gravity.CENTER
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            } else {
                textView = convertView as TextView
            }
            // The colour is set on both branches because a recycled view keeps its previous
            // colour. With day 3, position 2 turns green and every other cell is white.
            if (day == (position + 1)) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.green))
            } else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }
            textView.text = (position + 1).toString()
            return textView
        }

    }

}
