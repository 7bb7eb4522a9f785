/*
 * Shows a grid of chapters for the book named in the hosting activity's intent. Tapping a cell
 * returns the chosen Bible, book, chapter and verse 1 to the caller as a RESULT_OK result, then
 * finishes the activity. The Bible and book are read in onCreateView and kept in fields for the
 * click listener to read later.
 */
package church.statecollege.android.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import church.statecollege.android.R
import church.statecollege.android.adapters.ChapterAdapter
import church.statecollege.android.models.BibleType
import church.statecollege.android.utils.Constants

class BibleChapterTabFragment: Fragment() {
    private var gridview: GridView? = null
    /**
     * Filled from the intent in onCreateView and read again each time a chapter is tapped.
     */
    private var bibleBook: Int? = null
    private var bible: String? = null

    override fun onDestroy() {
        // The listener is an anonymous object that refers back to this fragment, so it is cleared
        // along with the adapter.
        gridview?.onItemClickListener = null
        gridview?.adapter = null
        gridview = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.grid_view_fragment, container, false)
        val intent = this.activity?.intent
        intent?.let {
            this.bible = it.getStringExtra(Constants.BIBLE)
            this.bibleBook = it.getIntExtra(Constants.BIBLE_BOOK, 1)
            // The currently open chapter, passed to the adapter, defaulting to 1.
            val bibleChapter = it.getIntExtra(Constants.BIBLE_CHAPTER, 1)

            gridview = view.findViewById(R.id.gridView)
            val progressBar: ProgressBar? = view.findViewById(com.scrbchurch.app.R.id.progress_bar)

            bibleBook?.let { bookNo ->
                gridview?.adapter = ChapterAdapter(view.context, bookNo, bibleChapter)
                gridview?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }

            gridview?.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                    var bibleType: BibleType = BibleType.KING_JAMES_BIBLE
                    // Falls back to KING_JAMES_BIBLE when the intent carried no Bible name.
                    bible?.let { i -> bibleType = BibleType.valueOf(i) }
                    val intent = Intent()
                    intent.putExtra(Constants.BIBLE, bibleType.toString())
                    bibleBook?.let { i -> intent.putExtra(Constants.BIBLE_BOOK, i) }
                    // Grid positions are 0-based and chapters are 1-based, so tapping the third
                    // cell returns chapter 3.
                    intent.putExtra(Constants.BIBLE_CHAPTER, position + 1)
                    intent.putExtra(Constants.BIBLE_VERSE, 1)

                    // The result must be set before finish, or the caller would not receive it.
                    activity?.setResult(RESULT_OK, intent)
                    activity?.finish()
                }
            }
        }

        return view
    }
}
