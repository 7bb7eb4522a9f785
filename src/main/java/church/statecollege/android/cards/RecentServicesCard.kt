/*
 * Shows a pageable strip of recent videos with previous and next arrows and up to four position
 * dots, all inside one inflated card layout. setData wires everything: it finds the pager,
 * replaces the page listener, sets the arrow click handlers and installs a VideoPagerAdapter, then
 * sizes the dots and arrows. currentPos is the shared state. Swipes set it through onPageSelected,
 * arrow clicks change it directly, and updateArrows and updateDots read it to redraw.
 * onDetachedFromWindow removes the adapter and all handlers, so setData has to run again before
 * the card pages after being reattached.
 */
package church.statecollege.android.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.adapters.VideoPagerAdapter
import church.statecollege.android.models.youtube.YouTubeVideos
import church.statecollege.android.utils.UtilsHelper

class RecentServicesCard : CardView {
    /**
     * Looked up again on each setData call and set to null on detach; every use checks it for null
     * first.
     */
    private var mPager: ViewPager? = null
    /**
     * Index of the page that the arrows and dots describe, where 0 is the first video.
     */
    private var currentPos = 0
    /**
     * Held in a field so the same instance can be removed before a new one is added and again on
     * detach.
     */
    private var onPageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Unlike the two-argument constructor, this one inflates no layout.
     */
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        // Inflates the card layout into this view, so the ids that setData looks up are children
        // of the card.
        inflate(context, R.layout.card_recent_services, this)
    }

    /**
     * Can be called more than once; each call looks up the views again, swaps the page listener
     * and click handlers, and installs a fresh adapter.
     */
    fun setData(youTubeVideos: YouTubeVideos) {
        setVisibility(VISIBLE)
        // The new adapter below starts at page 0, so the position starts there too.
        currentPos = 0
        mPager = findViewById(R.id.recentServicesPager)
        val cardTitle: TextView = findViewById(R.id.cardRecentServicesTitle)
        cardTitle.setText(
            UtilsHelper.getLocalizedString(
                context,
                R.string.recent_video_services
            )
        )
        val previousArrowImage: ImageView? = findViewById(R.id.recentVideoPreviousButtonImage)
        if (previousArrowImage != null) {
            previousArrowImage.setImageResource(R.drawable.ic_chevron_left_green_24dp)
        }
        val nextArrowImage: ImageView? = findViewById(R.id.recentVideoNextButtonImage)
        if (nextArrowImage != null) {
            nextArrowImage.setImageResource(R.drawable.ic_chevron_right_green_24dp)
        }
        // Keeps currentPos in step with swipes so the arrows and dots follow the visible page. The
        // listener of an earlier call is removed first, so only one runs.
        if (onPageChangeListener != null && mPager != null) {
            mPager!!.removeOnPageChangeListener(onPageChangeListener!!)
        }
        // Only onPageSelected acts; the scroll callbacks are left empty.
        onPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPos = position
                updateArrows()
                updateDots(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        if (onPageChangeListener != null && mPager != null) {
            mPager!!.addOnPageChangeListener(onPageChangeListener!!)
        }
        val previousVideoLayout: RelativeLayout? = findViewById(R.id.recentVideoPreviousButton)
        if (previousVideoLayout != null) {
            // updateArrows hides this button at position 0, so a click only arrives when a
            // previous page exists. For example, at position 2 a click gives 1, selects dot 1 and
            // animates the pager to page 1.
            previousVideoLayout.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    currentPos--
                    updateArrows()
                    updateDots(currentPos)
                    if (mPager != null) {
                        // Moving the pager also fires onPageSelected for the new page, which sets
                        // the same position and redraws again.
                        mPager!!.setCurrentItem(currentPos, true)
                    }
                }
            })
        }
        val nextVideoLayout: RelativeLayout? = findViewById(R.id.recentVideoNextButton)
        if (nextVideoLayout != null) {
            // This button is hidden on the last page, so after a click currentPos stays below the
            // page count.
            nextVideoLayout.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    currentPos++
                    updateArrows()
                    updateDots(currentPos)
                    if (mPager != null) {
                        mPager!!.setCurrentItem(currentPos, true)
                    }
                }
            })
        }
        // A null item list counts as zero services, which hides every dot and both arrows.
        var numServices = 0
        val videoList = youTubeVideos.items
        if (videoList != null) {
            numServices = videoList.size
        }
        if (mPager != null) {
            // The adapter must be in place before updateArrows, which reads its count to decide
            // whether the next arrow shows.
            mPager!!.adapter = VideoPagerAdapter(context, videoList)
        }
        setupDots(numServices)
        updateArrows()
    }

    /**
     * Clears both click handlers, the adapter and the page listener. With mPager null afterwards,
     * the guarded calls elsewhere do nothing until setData finds the pager again.
     */
    override fun onDetachedFromWindow() {
        val previousLayout: RelativeLayout? = findViewById(R.id.recentVideoPreviousButton)
        if (previousLayout != null) {
            previousLayout.setOnClickListener(null)
        }
        val nextLayout: RelativeLayout? = findViewById(R.id.recentVideoNextButton)
        if (nextLayout != null) {
            nextLayout.setOnClickListener(null)
        }
        if (mPager != null) {
            mPager!!.adapter = null
        }
        if (onPageChangeListener != null && mPager != null) {
            mPager!!.removeOnPageChangeListener(onPageChangeListener!!)
        }
        onPageChangeListener = null
        mPager = null
        super.onDetachedFromWindow()
    }

    /**
     * Shows one dot per item, capped at four. For example, 0 items show no dot, 2 items show 2
     * dots, and 4 or more items show all 4.
     */
    private fun setupDots(numDots: Int) {
        when (numDots) {
            0, 1 -> {
                findViewById<ImageView>(R.id.recentVideoDot_0).setVisibility(if (numDots == 0) GONE else VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_1).setVisibility(GONE)
                findViewById<ImageView>(R.id.recentVideoDot_2).setVisibility(GONE)
                findViewById<ImageView>(R.id.recentVideoDot_3).setVisibility(GONE)
            }
            2 -> {
                findViewById<ImageView>(R.id.recentVideoDot_0).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_1).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_2).setVisibility(GONE)
                findViewById<ImageView>(R.id.recentVideoDot_3).setVisibility(GONE)
            }
            3 -> {
                findViewById<ImageView>(R.id.recentVideoDot_0).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_1).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_2).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_3).setVisibility(GONE)
            }
            else -> {
                findViewById<ImageView>(R.id.recentVideoDot_0).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_1).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_2).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.recentVideoDot_3).setVisibility(VISIBLE)
            }
        }
        // Marks the dot for the current position, which setData has just reset to 0.
        updateDots(currentPos)
    }

    /**
     * Selects the dot at dotNum and clears the other three. Values outside 0 to 3 match no branch
     * and leave the dots as they were, so with more than four videos the dots stop changing after
     * the fourth page.
     */
    private fun updateDots(dotNum: Int) {
        when (dotNum) {
            0 -> {
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_0), true)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_1), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_2), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_3), false)
            }
            1 -> {
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_0), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_1), true)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_2), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_3), false)
            }
            2 -> {
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_0), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_1), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_2), true)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_3), false)
            }
            3 -> {
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_0), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_1), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_2), false)
                selectDeselectDot(view = findViewById(R.id.recentVideoDot_3), true)
            }
        }
    }

    /**
     * A null view is passed over by the safe calls.
     */
    private fun selectDeselectDot(view: ImageView?, isSelected: Boolean) {
        if (isSelected) {
            view?.setImageResource(R.drawable.circle_video_selected)
        } else {
            view?.setImageResource(R.drawable.circle_video_default)
        }
    }

    /**
     * Hides previous on the first page and next on the last. With 3 pages, position 0 shows only
     * next, 1 shows both and 2 shows only previous. With no adapter or no items totalPages is 0,
     * so 0 >= -1 hides next as well.
     */
    private fun updateArrows() {
        if (currentPos <= 0) {
            findViewById<View>(R.id.recentVideoPreviousButton)?.setVisibility(GONE)
        } else {
            findViewById<View>(R.id.recentVideoPreviousButton)?.setVisibility(VISIBLE)
        }
        var totalPages = 0
        if (mPager != null) {
            if (mPager!!.adapter != null) {
                totalPages = mPager!!.adapter!!.count
            }
        }
        if (currentPos >= totalPages - 1) {
            findViewById<View>(R.id.recentVideoNextButton)?.setVisibility(GONE)
        } else {
            findViewById<View>(R.id.recentVideoNextButton)?.setVisibility(VISIBLE)
        }
    }
}
