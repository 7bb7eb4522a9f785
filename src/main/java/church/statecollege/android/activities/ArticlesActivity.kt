/*
 * Shows two article tabs, pastor and missionary, each a fragment in a ViewPager tied to a
 * TabLayout. onCreate fills navigationItems before creating the adapter. The adapter reads that
 * list for page titles, page count and fragments, so it must be complete before the adapter is
 * set. Selecting a tab moves the pager with a smooth scroll. The same missionaries share link is
 * returned whichever tab is showing.
 */
package church.statecollege.android.activities

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.fragments.ArticleFragment
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.NavigationTabs
import church.statecollege.android.utils.UtilsHelper

import com.google.android.material.tabs.TabLayout

class ArticlesActivity : BaseActivity() {
    // region Member Variables
    private val navigationItems: MutableList<NavigationItem> = mutableListOf()
    private lateinit var mPager: ViewPager
    // endregion

    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.missionaries_share_url) }

    // region LifeCycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_articles)
        super.onCreate(savedInstanceState)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.articles)

        // The order of these adds sets the page order: pastor first at index 0, missionaries at
        // index 1.
        navigationItems.add(NavigationItem(UtilsHelper.getLocalizedString(this, R.string.pastor),
                NavigationTabs.PASTOR_ARTICLES, "", 0))
        navigationItems.add(NavigationItem(UtilsHelper.getLocalizedString(this, R.string.missionaries),
                NavigationTabs.MISSIONARY_ARTICLES, "", 1))

        mPager = findViewById(R.id.articlePager)

        val pagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)

        mPager.adapter = pagerAdapter

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Tabs are created from the adapter's pages, with titles taken from getPageTitle.
        tabLayout.setupWithViewPager(mPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    // Moves to the tapped tab's page with a smooth scroll; a null tab is ignored.
                    mPager.setCurrentItem(tab.position, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }
            override fun onTabReselected(tab: TabLayout.Tab?) { }
        })
    }
    // endregion

    // region Class Methods
    override fun getActivityName(): ActivityName { return ActivityName.ARTICLES }
    // endregion

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? { return navigationItems[position].title }

        override fun getCount(): Int { return navigationItems.size }

        override fun getItem(position: Int): Fragment {
            // Each page gets its position and the tab kind, which tells the fragment which set of
            // articles to show.
            return ArticleFragment().newInstance(position, navigationItems[position].tab)
        }
    }
}
