package church.statecollege.android.activities

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.fragments.BibleBookTabFragment
import church.statecollege.android.fragments.BibleChapterTabFragment
import church.statecollege.android.fragments.BibleTabFragment
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

import com.google.android.material.tabs.TabLayout

/**
 * Bible, Book and Chapter tabs for BibleActivity. The tab fragments read the current selection
 * from this activity's intent and set its result themselves.
 */
class BibleSelectionActivity : BaseActivity() {
    private val titles: MutableList<String> = mutableListOf()
    private lateinit var mPager: ViewPager

    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.bible_share_url) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_bible_selection)
        super.onCreate(savedInstanceState)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.bible)

        // Tab order matches BibleActivity's rows: 0 Bible, 1 Book, 2 Chapter.
        titles.add(UtilsHelper.getLocalizedString(this, R.string.bible))
        titles.add(UtilsHelper.getLocalizedString(this, R.string.book))
        titles.add(UtilsHelper.getLocalizedString(this, R.string.chapter))

        mPager = findViewById(R.id.selectionPager)
        mPager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)
        mPager.currentItem = intent?.getIntExtra(Constants.BIBLE_SELECTION_TAB, 0) ?: 0

        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(mPager)
    }

    override fun getActivityName(): ActivityName { return ActivityName.BIBLE_SELECTION }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? { return titles[position] }

        override fun getCount(): Int { return titles.size }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> BibleTabFragment()
                1 -> BibleBookTabFragment()
                else -> BibleChapterTabFragment()
            }
        }
    }
}
