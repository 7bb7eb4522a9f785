/*
 * Shows a swipeable pager of article details, one fragment per article, for a list stored in
 * DataHolder under an id passed in the intent. onCreate reads the start position and the list id,
 * fetches the list, builds the adapter and jumps to the start page. Each page change calls
 * setToolbar, which fills the toolbar with that article's author, formatted date and avatar. It
 * also replaces the share link that getShareURL returns. Both date formats must exist before
 * setToolbar first runs, which is why they are built at the top of onCreate.
 */
package church.statecollege.android.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.fragments.ArticleDetailsFragment
import church.statecollege.android.models.articles.Item
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.DataHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.text.SimpleDateFormat
import java.util.Locale

class ArticleDetailsActivity : BaseActivity() {
    // region Member Variables
    private var articleListID = 0L
    private var articleList: List<Item>? = null
    private var shareLink = ""
    private lateinit var mPager: ViewPager
    private lateinit var inputSimpleDateFormat: SimpleDateFormat
    private lateinit var outputSimpleDateFormat: SimpleDateFormat
    // endregion

    override fun getShareURL(): String { return shareLink }

    // region LifeCycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_article_details)
        super.onCreate(savedInstanceState)

        // The locale comes from the app's API language and falls back to "en" when AppHelper or
        // its language is null. Both formats share it, so "2020-03-05 14:00:00" is shown as "Mar
        // 05, 2020" under an English locale.
        val locale = Locale(AppHelper.getInstance(applicationContext)?.apiLanguage ?: "en")
        inputSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
        outputSimpleDateFormat = SimpleDateFormat("MMM dd, yyyy", locale)

        val articlePosition = intent.getIntExtra(Constants.ARTICLE_POSITION, 0)
        articleListID = intent.getLongExtra(Constants.ARTICLE_ID, 0)
        // A missing extra gives the default 0, which skips the lookup. articleList then stays
        // null, the adapter reports zero pages and the toolbar is never filled. The safe cast also
        // yields null if the stored object is not a List.
        if (articleListID > 0) {
            @Suppress("UNCHECKED_CAST")
            articleList = DataHolder.getInstance()?.retrieve(articleListID) as? List<Item>
        }

        mPager = findViewById(R.id.articlePager)

        val pagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)

        mPager.adapter = pagerAdapter
        mPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) { }

            // The pager's adapter reads this same list, so a selected position indexes an article
            // that the adapter produced.
            override fun onPageSelected(position: Int) {
                articleList?.let {
                    setToolbar(it[position])
                }
            }
        })
        mPager.currentItem = articlePosition

        // Setting the current item does not report a page selection when the pager is already on
        // that page, for example position 0. So the toolbar is filled directly here for the
        // starting article.
        articleList?.let {
            setToolbar(it[articlePosition])
        }
    }
    // endregion

    // region Class Methods
    override fun getActivityName(): ActivityName { return ActivityName.ARTICLE_DETAILS }

    /**
     * shareLink is assigned only here; until it runs, getShareURL gives an empty link.
     */
    private fun setToolbar(item: Item?) {
        // A null item leaves the toolbar and the previous share link as they were.
        if (item == null) { return }

        findViewById<TextView>(R.id.articleToolbarTitle)?.let {
            it.text = item.author?.name
        }

        val domain = resources.getString(R.string.church_domain)
        // The item's link is treated as a path under the church domain.
        shareLink = domain + item.link

        // item.created is expected in the input pattern, for example "2020-03-05 14:00:00".
        val date = inputSimpleDateFormat.parse(item.created)

        date?.let {
            findViewById<TextView>(R.id.articleToolbarSubTitle)?.let {
                it.text = outputSimpleDateFormat.format(date)
            }
        }

        findViewById<ImageView>(R.id.articleToolbarImage)?.let {
            // The avatar is also a path under the church domain. Glide picks the disk caching per
            // its AUTOMATIC strategy.
            Glide.with(this).load(domain + item.author?.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(it)
        }
    }
    // endregion

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? { return articleList?.get(position)?.title }

        /**
         * Zero pages while no list was found.
         */
        override fun getCount(): Int { return articleList?.size ?: 0 }

        override fun getItem(position: Int): Fragment {
            // Each page fragment receives its position, its article and the list id, so it can
            // work with the same stored list.
            return ArticleDetailsFragment().newInstance(position, articleList?.get(position), articleListID)
        }
    }
}
