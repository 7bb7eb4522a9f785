/*
 * Lists the available reading plans and lets the user choose one, reporting the choice back to the
 * activity that started this screen. onCreateView loads the plan list from UtilsHelper and gives
 * that same list to ReadingPlanAdaptor. The adaptor reads the activity's start intent on each bind
 * to highlight the currently selected plan. A tap saves the chosen plan as the preferred plan in
 * AppSettings and returns it as an OK result, passing through the incoming Bible and day. It then
 * finishes the activity.
 */
package church.statecollege.android.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.models.BibleReadingPlanModel
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

class ReadingPlanTabFragment : Fragment() {
    private var gridview: GridView? = null
    private var bookRecyclerView: RecyclerView? = null
    /**
     * This list is the same instance the adaptor holds, so changes made to it here are visible to
     * the adaptor.
     */
    private var readingPlanList: MutableList<BibleReadingPlanModel>? = null

    override fun onDestroy() {
        gridview?.onItemClickListener = null
        gridview?.adapter = null
        gridview = null
        // Clearing the list also empties the adaptor's view of the data.
        readingPlanList?.clear()
        readingPlanList = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        val linearLayoutManager = LinearLayoutManager(context)
        readingPlanList =
            UtilsHelper.getReadingPlanList(rootView.context.applicationContext)
        bookRecyclerView = rootView.findViewById(R.id.recyclerview)
        bookRecyclerView?.layoutManager = linearLayoutManager
        bookRecyclerView?.itemAnimator = DefaultItemAnimator()
        // The host activity may be null here; the adaptor treats a null activity or list as having
        // no intent and no rows.
        bookRecyclerView?.adapter = ReadingPlanAdaptor(activity, readingPlanList)
        bookRecyclerView?.visibility = View.VISIBLE
        val progressBar = rootView.findViewById<ProgressBar>(com.scrbchurch.app.R.id.progress_bar)
        // The list is loaded synchronously above, so the progress bar is hidden before the view is
        // returned.
        progressBar.visibility = View.GONE
        return rootView
    }

    class ReadingPlanAdaptor(
        val fragmentActivity: FragmentActivity?,
        val list: MutableList<BibleReadingPlanModel>?
    ) : RecyclerView.Adapter<ReadingPlanAdaptor.MyViewHolder>() {

        /**
         * Looks up the name and card views once per holder so that each bind reuses them.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var bibleBookName: TextView? = view.findViewById(R.id.bibleBookName)
            var bookCardView: CardView? = view.findViewById(R.id.bookCardView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.books_list_item, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // A null list or a null entry leaves the name text null.
            holder.bibleBookName?.text =
                list?.get(position)?.name
            // Highlighting and the click handler are set only when the card view exists and the
            // start intent names a plan.
            holder.bookCardView?.let { cardView ->
                val startIntent = fragmentActivity?.intent
                val planString: String? = startIntent?.getStringExtra(Constants.BIBLE_READING_PLAN)
                if (planString != null) {
                    val selectedPlan = BibleReadingPlanType.valueOf(planString)
                    // This compares the plan at this row in a freshly fetched list with the
                    // selected plan. Both colours are set because holders are recycled. For
                    // example, if the row 2 plan matches, it turns green and the other rows are
                    // white.
                    holder.bibleBookName?.context?.applicationContext?.let { context ->
                        if (UtilsHelper.getReadingPlanList(context)[position].readingPlanType
                            == selectedPlan
                        ) {
                            holder.bibleBookName?.setTextColor(
                                ContextCompat.getColor(
                                    cardView.context.applicationContext, R.color.green
                                )
                            )
                        } else {
                            holder.bibleBookName?.setTextColor(
                                ContextCompat.getColor(
                                    cardView.context.applicationContext, R.color.white
                                )
                            )
                        }
                    }
                    // The listener captures the position at bind time and uses it to read the list
                    // when clicked.
                    cardView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val startIntent = fragmentActivity?.intent
                            if (startIntent != null) {
                                val bible = startIntent.getStringExtra(Constants.BIBLE)
                                // The Bible and day are read from the start intent and returned
                                // unchanged, so only the plan differs from what came in. The day
                                // defaults to 1.
                                val day = startIntent.getIntExtra(Constants.BIBLE_READING_DAY, 1)
                                val planType = list?.get(position)?.readingPlanType
                                    ?: BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN
                                val plan = planType.toString()
                                val appSettings = AppSettings.getInstance(v.context.applicationContext)
                                // The chosen plan is saved before returning. If getInstance yields
                                // null, nothing is stored, but the result is still sent.
                                appSettings?.preferredReadingPlan = planType
                                val returnIntent = Intent()
                                returnIntent.putExtra(Constants.BIBLE, bible)
                                returnIntent.putExtra(Constants.BIBLE_READING_PLAN, plan)
                                returnIntent.putExtra(Constants.BIBLE_READING_DAY, day)
                                fragmentActivity?.setResult(Activity.RESULT_OK, returnIntent)
                            }
                            // The activity finishes even when there is no start intent, in which
                            // case no result was set here.
                            fragmentActivity?.finish()
                        }
                    })
                }
            }
        }

        /**
         * A null list counts as zero rows.
         */
        override fun getItemCount(): Int {
            list?.let {
                return it.size
            }
            return 0
        }
    }

}
