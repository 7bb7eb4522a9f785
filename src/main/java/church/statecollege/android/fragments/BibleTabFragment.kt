/*
 * Lists the available Bibles and returns the one the user picks. The Bible named in the hosting
 * activity's intent is highlighted in green. Tapping a row stores that Bible as the preferred one
 * in AppSettings and returns it as a RESULT_OK result. The incoming book, chapter, reading plan
 * and day are passed back unchanged, and the verse is reset to 1. The list comes from
 * UtilsHelper.getBibleList and is handed to the nested adaptor in onCreateView.
 */
package church.statecollege.android.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Bible
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

class BibleTabFragment : Fragment() {
    private var bookRecyclerView: RecyclerView? = null
    /**
     * Built in onCreateView, shared with the adaptor, and emptied in onDestroy.
     */
    private var bibles: MutableList<Bible>? = null


    /**
     * Holds the activity so that each row can read its intent and set its result.
     */
    class BibleAdaptor(val fragmentActivity: FragmentActivity?, val bibles: List<Bible>?) : RecyclerView.Adapter<BibleAdaptor.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var bibleBookName: TextView? = view.findViewById(R.id.bibleBookName)
            var bookCardView: CardView? = view.findViewById(R.id.bookCardView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.books_list_item, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // With a null list or item, the row's text is set to null rather than failing.
            holder.bibleBookName?.text = this.bibles?.get(position)?.bibleName
            holder.bookCardView?.let { bookCardView ->
                val intent = this.fragmentActivity?.intent
                // Without a BIBLE extra, a row gets neither a colour nor a click listener.
                val bibleType = intent?.getStringExtra(Constants.BIBLE)

                bibleType?.let { bType ->
                    val type = BibleType.valueOf(bType)
                    // getBibleList is called again for each bound row; a row counts as current
                    // when its alias equals the type from the intent.
                    if (type == UtilsHelper.getBibleList(bookCardView.context.applicationContext)[position].alias) {
                        holder.bibleBookName?.setTextColor(ContextCompat.getColor(bookCardView.context.applicationContext, R.color.green))
                    } else {
                        // Both branches set a colour because recycled holders keep whatever colour
                        // they were last given.
                        holder.bibleBookName?.setTextColor(ContextCompat.getColor(bookCardView.context.applicationContext, R.color.white))
                    }

                    bookCardView.setOnClickListener {
                        this.fragmentActivity?.let { act ->
                            val intent = act.intent
                            intent?.let { activityIntent ->
                                val bibleBook = activityIntent.getIntExtra(Constants.BIBLE_BOOK, 1)
                                val bibleChapter = activityIntent.getIntExtra(Constants.BIBLE_CHAPTER, 1)
                                val bibleReadingPlan = activityIntent.getStringExtra(Constants.BIBLE_READING_PLAN)
                                val bibleReadingPlanDay = activityIntent.getIntExtra(Constants.BIBLE_READING_DAY, 1)

                                // The pick is taken by position from BibleType's declaration
                                // order, so the second row maps to the second declared constant;
                                // the row order must follow that order.
                                val bibleAlias = BibleType.values()[position]

                                // Here it is the clicked card, whose context supplies the
                                // application context.
                                AppSettings.getInstance(it.context.applicationContext)?.preferredBible = bibleAlias

                                val intentBible = Intent()
                                intentBible.putExtra(Constants.BIBLE, bibleAlias.toString())
                                intentBible.putExtra(Constants.BIBLE_BOOK, bibleBook)
                                intentBible.putExtra(Constants.BIBLE_CHAPTER, bibleChapter)
                                intentBible.putExtra(Constants.BIBLE_VERSE, 1)
                                // The reading plan and day pass through so that the caller can
                                // resume where it was.
                                intentBible.putExtra(Constants.BIBLE_READING_PLAN, bibleReadingPlan)
                                intentBible.putExtra(Constants.BIBLE_READING_DAY, bibleReadingPlanDay)

                                act.setResult(RESULT_OK, intentBible)
                            }
                        }

                        // This sits outside the intent check, so the activity finishes after any
                        // tap, even one that set no result.
                        this.fragmentActivity?.finish()
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // A null list shows no rows.
            return this.bibles?.size ?: 0
        }
    }

    override fun onDestroy() {
        // The adapter is detached before the shared list is emptied, so no bound adapter is left
        // over an empty list.
        bookRecyclerView?.adapter = null
        bibles?.clear()
        bibles = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        val mLayoutManager = LinearLayoutManager(context)
        bibles = UtilsHelper.getBibleList(view.context.applicationContext)

        bookRecyclerView = view.findViewById(R.id.recyclerview)
        bookRecyclerView?.layoutManager = mLayoutManager
        bookRecyclerView?.itemAnimator = DefaultItemAnimator()
        bookRecyclerView?.adapter = BibleAdaptor(this.activity, bibles)
        bookRecyclerView?.visibility = View.VISIBLE

        val progressBar: ProgressBar? = view.findViewById(com.scrbchurch.app.R.id.progress_bar)
        // The Bible list is built synchronously above, so the progress bar is hidden at once.
        progressBar?.visibility = View.GONE

        return view
    }
}
