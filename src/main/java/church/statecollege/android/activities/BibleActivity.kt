/*
 * Shows one Bible chapter as a list and lets the user pick the bible, book and chapter on a
 * separate selection screen. All selection state lives in BibleViewModel LiveData; this activity
 * observes it and writes into it. Loading starts with getBooks. When the books arrive, the
 * selectors appear, the books are stored in AppHelper, any selection carried by the launching
 * intent is applied, and the chapter is requested. Results from the selection screen go through
 * the same getBibleData-then-getChapter path, and each chapter emission replaces the list's
 * adapter.
 */
package church.statecollege.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.adapters.BibleAdapter
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Books
import church.statecollege.android.models.bible.Chapter
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.BibleViewModel

class BibleActivity : BaseActivity() {

    private var bibleRecyclerView: RecyclerView? = null
    private var helper: AppHelper? = null
    /**
     * Assigned in onCreate before any observer or click listener can reach it.
     */
    private lateinit var viewModel: BibleViewModel
    /**
     * Read once at creation from the API language, defaulting to "en". The same value is used for
     * getBooks and for every getChapter call, so a language change only takes effect after the
     * activity is recreated.
     */
    private lateinit var language: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate looks up the
        // toolbar in it.
        setContentView(R.layout.activity_bible)
        super.onCreate(savedInstanceState)
        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.bible)

        helper = AppHelper.getInstance(applicationContext)
        this.language = AppHelper.getInstance(applicationContext)?.apiLanguage ?: "en"

        // use a linear layout manager
        val linearLayoutManager = LinearLayoutManager(this)
        bibleRecyclerView = findViewById(R.id.bibleRecyclerView)
        bibleRecyclerView?.layoutManager = linearLayoutManager
        bibleRecyclerView?.itemAnimator = DefaultItemAnimator()

        //Initialize the view model
        viewModel = ViewModelProviders.of(this).get(BibleViewModel::class.java)

        //Observe a LiveData object
        viewModel.booksLiveData.observe(this, object : Observer<Books> {
            override fun onChanged(books: Books) {
                //Show all the UI when data becomes available
                findViewById<RelativeLayout>(R.id.bibleSelector)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.bibleBookSelector)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.bibleChapterSelector)?.visibility = View.VISIBLE

                // The books are stored before getBibleData runs, because its setRequestedChapter
                // call is passed AppHelper's books. getBibleData then strips the launch intent's
                // extras, so a later books emission applies nothing over the user's choice.
                helper?.books = books

                //Get the information passed from the bible selector
                getBibleData(intent)

                //With data now available, get the requested chapter
                getChapter()
            }
        })

        viewModel.requestedBible.observe(this, object : Observer<String> {
            // The name must match a BibleType constant, because valueOf throws otherwise; the
            // type's value is shown in upper case.
            override fun onChanged(bibleName: String) {
                findViewById<TextView>(R.id.bibleName)?.let { textView ->
                    textView.text = BibleType.valueOf(bibleName).value?.toUpperCase()
                }
            }
        })

        viewModel.requestedBibleBook.observe(this, object : Observer<Int> {
            // The book arrives as a number, and UtilsHelper turns it into the book's display name.
            override fun onChanged(bibleBook: Int) {
                findViewById<TextView>(R.id.bibleBook)?.let { textView ->
                    textView.text = UtilsHelper.getBibleStringResource(applicationContext, bibleBook)
                }
            }
        })

        viewModel.requestedChapter.observe(this, object : Observer<Int> {
            override fun onChanged(chapter: Int) {
                findViewById<TextView>(R.id.bibleChapter)?.let { textView ->
                    textView.text = chapter.toString()
                }
            }
        })

        val progressBar = findViewById<ProgressBar>(com.scrbchurch.app.R.id.progress_bar)
        // Each emission builds a new BibleAdapter over the whole chapter list, shows the list and
        // hides the progress bar.
        viewModel.chapterLiveData.observe(this, object : Observer<List<Chapter>> {
            override fun onChanged(bibleContent: List<Chapter>) {
                bibleRecyclerView?.adapter = BibleAdapter(bibleContent)
                bibleRecyclerView?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }
        })

        //Get the requested data immediately
        viewModel.getBooks(
                language,
                AppSettings.getInstance(applicationContext)?.preferredBible ?: BibleType.KING_JAMES_BIBLE
        )

        // Each selector opens the selection screen on its own tab index: bible 0, book 1, chapter
        // 2.
        val selectBible = findViewById<RelativeLayout>(R.id.bibleSelector)
        selectBible?.setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(v: View)
            {
                startSelectionIntent(0)
            }
        })

        val selectBook = findViewById<RelativeLayout>(R.id.bibleBookSelector)
        selectBook?.setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(v: View)
            {
                startSelectionIntent(1)
            }
        })

        val selectChapter = findViewById<RelativeLayout>(R.id.bibleChapterSelector)
        selectChapter?.setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(v: View)
            {
                startSelectionIntent(2)
            }
        })
    }

    override fun getShareURL(): String {
        return UtilsHelper.getLocalizedString(this, R.string.bible_share_url)
    }

    override fun onDestroy() {
        //Kill the adapter and recyclerview
        bibleRecyclerView?.adapter = null
        bibleRecyclerView = null

        //Kill the listeners
        findViewById<RelativeLayout>(R.id.bibleSelector)?.setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.bibleBookSelector)?.setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.bibleChapterSelector)?.setOnClickListener(null)

        super.onDestroy()
    }

    private fun startSelectionIntent(position: Int)
    {
        // Passes the tab and the view model's current bible, book, chapter and verse, so the
        // selection screen can open on the present choice. Its result comes back through
        // onActivityResult.
        val intent = Intent(this, BibleSelectionActivity::class.java)
        intent.putExtra(Constants.BIBLE_SELECTION_TAB, position)
        intent.putExtra(Constants.BIBLE, viewModel.requestedBible.value)
        intent.putExtra(Constants.BIBLE_BOOK, viewModel.requestedBibleBook.value)
        intent.putExtra(Constants.BIBLE_CHAPTER, viewModel.requestedChapter.value)
        intent.putExtra(Constants.BIBLE_VERSE, viewModel.requestedVerse.value)

        startActivityForResult(intent, Constants.BIBLE_SELECTION_RESULT_CODE)
    }

    override fun getActivityName(): ActivityName {
        return ActivityName.BIBLE
    }

    private fun getChapter() {
        viewModel.getChapter(language)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Get the data from the bible selector
        if (data != null) {
            // Neither requestCode nor resultCode is checked. Data, when present, is applied, and
            // the chapter is requested again even when the selection screen returned nothing.
            getBibleData(data)
        }

        getChapter()

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Get the data the selection intent passed to our bible activity
     */
    private fun getBibleData(data: Intent) {
        (data.getStringExtra(Constants.BIBLE))?.let {
            // The bible name is applied only when the extra is present; a missing extra leaves the
            // current bible unchanged.
            viewModel.requestedBible.value = it
        }

        (data.getIntExtra(Constants.BIBLE_BOOK, -1)).let {
            // -1 marks a missing extra. Only positive values are applied, so a missing or zero
            // book keeps the current one.
            if (it > 0) {
                viewModel.requestedBibleBook.value = it
            }
        }

        (data.getIntExtra(Constants.BIBLE_CHAPTER, -1)).let {
            if (it > 0) {
                // The chapter goes through setRequestedChapter together with the stored books
                // rather than being set directly. For example, an extra of 3 calls it with 3,
                // while a missing extra reads -1 and is skipped.
                viewModel.setRequestedChapter(AppHelper.getInstance(applicationContext)?.books, it)
            }
        }

        (data.getIntExtra(Constants.BIBLE_VERSE, -1)).let {
            if (it > 0) {
                viewModel.requestedVerse.value = it
            }
        }

        //Delete the objects within the intent
        data.removeExtra(Constants.BIBLE)
        data.removeExtra(Constants.BIBLE_BOOK)
        data.removeExtra(Constants.BIBLE_CHAPTER)
        data.removeExtra(Constants.BIBLE_VERSE)
    }
}
