/*
 * Lists the Bible books held by AppHelper and scrolls to the book named in the hosting activity's
 * intent.
 */
package church.statecollege.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.adapters.BookAdapter
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants

class BibleBookTabFragment: Fragment() {
    /**
     * Kept so that onDestroy can detach the adapter.
     */
    private var bookRecyclerView: RecyclerView? = null

    override fun onDestroy() {
        // Detaching the adapter lets the list drop its hold on the book data.
        bookRecyclerView?.adapter = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        val mLayoutManager = LinearLayoutManager(context)

        bookRecyclerView = view.findViewById(R.id.recyclerview)
        bookRecyclerView?.layoutManager = mLayoutManager
        bookRecyclerView?.itemAnimator = DefaultItemAnimator()
        val progressBar: ProgressBar? = view.findViewById(com.scrbchurch.app.R.id.progress_bar)

        // If AppHelper returns no instance or no books, no adapter is set and the progress bar is
        // left as inflated.
        AppHelper.getInstance(view.context.applicationContext)?.books?.let {
            bookRecyclerView?.adapter = BookAdapter(activity, it)
            bookRecyclerView?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        }

        val intent = this.activity?.intent
        intent?.let { myintent ->
            val bibleBook = myintent.getIntExtra(Constants.BIBLE_BOOK, 1)
            bookRecyclerView?.scrollToPosition(bibleBook - 1)
        }

        return view
    }
}
