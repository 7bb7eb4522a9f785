/*
 * A card that pages through up to four of the given articles in a ViewPager, with previous and
 * next arrow buttons and four dot indicators. setData does all the wiring: it resets the position,
 * registers one page-change listener and the arrow click handlers, and installs a new adapter. It
 * then sets dot and arrow visibility from the page count. currentPos is the shared state: swipes
 * set it through the listener, and arrow taps step it by one before moving the pager. Both paths
 * then refresh the arrows and dots. onDetachedFromWindow undoes this wiring, so setData has to run
 * again before the arrows respond.
 */
package church.statecollege.android.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.adapters.MisionaryNewsPagerAdapter
import church.statecollege.android.models.articles.Articles
import church.statecollege.android.models.articles.Item
import church.statecollege.android.utils.UtilsHelper

import java.util.Calendar

class MissionaryNewsCard : CardView {
    /**
     * Index of the page on screen. setData resets it to 0, and the page listener and arrow taps
     * change it. updateArrows and updateDots read it.
     */
    private var currentPos: Int = 0
    /**
     * Looked up in setData and nulled on detach. Calls through it are skipped while it is null.
     */
    private var mPager: androidx.viewpager.widget.ViewPager? = null
    /**
     * Kept so that the same listener object can be removed on the next setData or on detach.
     */
    private var onPageChangeListener: androidx.viewpager.widget.ViewPager.OnPageChangeListener? = null
    /**
     * Created once per card and handed to each new adapter. It is nulled on detach and never
     * recreated, so a later setData passes null.
     */
    private var calendar: Calendar? = Calendar.getInstance()

    constructor(context: Context) : super(context)

    /**
     * Only this constructor inflates the card layout, and every findViewById in this class looks
     * inside that layout.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        FrameLayout.inflate(context, R.layout.card_missionary_news, this)
    }

    fun setData(articles: Articles) {
        visibility = View.VISIBLE
        // The new adapter below starts at page 0, so the position starts there too.
        currentPos = 0

        findViewById<ImageView>(R.id.missionaryNewsPreviousButtonImage)?.let { img ->
            img.setImageResource(R.drawable.ic_chevron_left_green_24dp)
        }
        findViewById<ImageView>(R.id.missionaryNewsNextButtonImage)?.let { img ->
            img.setImageResource(R.drawable.ic_chevron_right_green_24dp)
        }

        mPager = findViewById(R.id.missionaryNewsPager)
        // Keeps currentPos, the arrows and the dots in step when the user swipes, not only when an
        // arrow is tapped. The listener of an earlier call is removed first, so only one runs.
        onPageChangeListener?.let {
            mPager?.removeOnPageChangeListener(it)
        }
        onPageChangeListener = object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPos = position
                updateArrows()
                updateDots(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }

        onPageChangeListener?.let {
            mPager?.addOnPageChangeListener(it)
        }

        findViewById<RelativeLayout>(R.id.missionaryNewsPreviousButton)?.setOnClickListener {
            // Previous is visible only when currentPos is above 0, so this step never goes below
            // 0. The pager then fires onPageSelected with the same index, which repeats the arrow
            // and dot update.
            currentPos -= 1
            updateArrows()
            updateDots(currentPos)
            mPager?.setCurrentItem(currentPos, true)
        }

        findViewById<RelativeLayout>(R.id.missionaryNewsoNextButton)?.setOnClickListener {
            // Next is visible only before the last page, so this step stays below the adapter
            // count.
            currentPos += 1
            updateArrows()
            updateDots(currentPos)
            mPager?.setCurrentItem(currentPos, true)
        }

        findViewById<TextView>(R.id.cardTitle).text = UtilsHelper.getLocalizedString(context, R.string.missionary_news)

        // At most four articles are paged
        var count = articles.items.size
        var list: List<Item> = articles.items
        if (count > 4) {
            list = articles.items.take(4)
            count = 4
        }

        // The adapter receives the full item list as well as the trimmed one, plus the card's
        // calendar. It replaces any adapter from an earlier call.
        mPager?.adapter = MisionaryNewsPagerAdapter(context, articles.items, list, calendar)

        // The dots follow the trimmed count. For example, 6 articles give a count of 4 and show
        // four dots.
        setupDots(count)

        // Runs after the adapter is set, so the next arrow is judged against the new page count.
        // With an adapter count of 1 and currentPos 0, both arrows hide.
        updateArrows()
    }

    /**
     * Releases the arrow handlers, the page listener and the adapter. The listener is removed
     * before mPager is nulled, because removal goes through mPager.
     */
    override fun onDetachedFromWindow() {
        calendar = null
        findViewById<RelativeLayout>(R.id.missionaryNewsPreviousButton)?.setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.missionaryNewsoNextButton)?.setOnClickListener(null)
        onPageChangeListener?.let {
            mPager?.removeOnPageChangeListener(it)
        }
        onPageChangeListener = null
        mPager?.adapter = null
        mPager = null
        super.onDetachedFromWindow()
    }

    /**
     * One dot per page: counts above 3 show all four dots, and 0 shows none. The dot for the
     * current page is highlighted again at the end.
     */
    private fun setupDots(count: Int) {
        // Count 1 shares the branch with 0 and differs only in showing dot 0.
        when(count) {
            0, 1 -> {
                findViewById<ImageView>(R.id.missionaryNewsDot_0).visibility = if (count == 0) View.GONE else View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_1).visibility = View.GONE
                findViewById<ImageView>(R.id.missionaryNewsDot_2).visibility = View.GONE
                findViewById<ImageView>(R.id.missionaryNewsDot_3).visibility = View.GONE
            }
            2 -> {
                findViewById<ImageView>(R.id.missionaryNewsDot_0).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_2).visibility = View.GONE
                findViewById<ImageView>(R.id.missionaryNewsDot_3).visibility = View.GONE
            }
            3 -> {
                findViewById<ImageView>(R.id.missionaryNewsDot_0).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_3).visibility = View.GONE
            }
            else -> {
                findViewById<ImageView>(R.id.missionaryNewsDot_0).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.missionaryNewsDot_3).visibility = View.VISIBLE
            }
        }
        // setData has just reset currentPos to 0, so this highlights the first dot.
        updateDots(currentPos)
    }

    /**
     * Highlights the dot at selectedIndex and clears the other three. An index outside 0 to 3
     * matches no branch and leaves every dot as it was.
     */
    private fun updateDots(selectedIndex: Int) {
        when(selectedIndex) {
            0 -> {
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_0), true)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_1), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_2), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_3), false)
            }
            1 -> {
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_0), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_1), true)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_2), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_3), false)
            }
            2 -> {
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_0), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_1), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_2), true)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_3), false)
            }
            3 -> {
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_0), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_1), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_2), false)
                selectDeselectDot(findViewById(R.id.missionaryNewsDot_3), true)
            }
        }
    }

    /**
     * A null view is skipped by the safe calls.
     */
    private fun selectDeselectDot(imageView: ImageView?, selected: Boolean) {
        when (selected) {
            true -> imageView?.setImageResource(R.drawable.circle_video_selected)
            false -> imageView?.setImageResource(R.drawable.circle_video_default)
        }
    }

    private fun updateArrows() {
        // Hide the previous arrow on the first page
        when(currentPos <= 0) {
            true -> findViewById<RelativeLayout>(R.id.missionaryNewsPreviousButton)?.visibility = View.GONE
            false -> findViewById<RelativeLayout>(R.id.missionaryNewsPreviousButton)?.visibility = View.VISIBLE
        }
        // Hide the next arrow on the last page
        when(currentPos >= (mPager?.adapter?.count ?: 0) - 1) {
            // For example, with an adapter count of 4 the bound is 3, so the arrow hides on page
            // 3. With no pager or adapter the bound is -1, so it always hides.
            true -> findViewById<RelativeLayout>(R.id.missionaryNewsoNextButton)?.visibility = View.GONE
            false -> findViewById<RelativeLayout>(R.id.missionaryNewsoNextButton)?.visibility = View.VISIBLE
        }
    }
}
