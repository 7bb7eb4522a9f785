package church.statecollege.android.activities

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

import com.google.android.material.tabs.TabLayout

/**
 * Selection tabs for a calling screen, opened on the tab given by BIBLE_SELECTION_TAB. The tab
 * fragments read the current selection from this activity's intent and set its result themselves.
 */
abstract class SelectionActivity : BaseActivity() {
    private lateinit var mPager: ViewPager

    /** The screen's title. */
    abstract val titleId: Int

    /** Each tab's title and fragment, in the order of the calling screen's rows. */
    abstract val tabs: List<Pair<Int, () -> Fragment>>

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_selection)
        super.onCreate(savedInstanceState)

        toolbar?.title = UtilsHelper.getLocalizedString(this, titleId)

        mPager = findViewById(R.id.selectionPager)
        mPager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)
        mPager.currentItem = intent?.getIntExtra(Constants.BIBLE_SELECTION_TAB, 0) ?: 0

        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(mPager)
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            return UtilsHelper.getLocalizedString(this@SelectionActivity, tabs[position].first)
        }

        override fun getCount(): Int { return tabs.size }

        override fun getItem(position: Int): Fragment { return tabs[position].second() }
    }
}
