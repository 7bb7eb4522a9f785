/*
 * Shows one YouTube playlist per tab and plays a picked video in an embedded page above the tabs.
 * Tab fragments report taps through videoClicked, which loads the video's embed URL into the
 * WebView. When the screen is started with a playlist id and a video position, it also jumps to
 * that playlist's tab. It then observes the activity-scoped view model, so the video at that
 * position plays as soon as the playlist arrives.
 */
package church.statecollege.android.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.fragments.YouTubeTabFragment
import church.statecollege.android.models.youtube.Video
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.utils.YouTubeNavigationFactory
import church.statecollege.android.viewmodels.YouTubeViewModel

import com.google.android.material.tabs.TabLayout

class VideoActivity : BaseActivity(), YouTubeTabFragment.VideoClickListener {
    private var navigationItems: List<NavigationItem> = listOf()
    private lateinit var mPager: ViewPager
    private var videoWebView: WebView? = null

    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.video_share_url) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_video)
        super.onCreate(savedInstanceState)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.video)

        videoWebView = findViewById(R.id.videoWebView)
        // The embed page's player needs JavaScript; onDestroy turns it off again.
        videoWebView?.settings?.javaScriptEnabled = true

        // One tab per enabled playlist, in the factory's order.
        navigationItems = YouTubeNavigationFactory.getYouTubeNavigationItems(applicationContext)

        mPager = findViewById(R.id.videoPager)
        mPager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)

        // Opened from the Recent Services card: show that playlist's tab and, once the playlist
        // has loaded, play the video at the given position.
        val playlistId = intent?.getStringExtra(Constants.VIDEO_PLAYLIST_ID)
        // A value of -1 marks a missing position, so both extras must be given for the jump to
        // happen; position 0 is the first video.
        val videoPosition = intent?.getIntExtra(Constants.VIDEO_POSITION, -1) ?: -1
        if (playlistId != null && videoPosition >= 0) {
            // indexOfFirst gives -1 when no tab has this playlist. The pager then stays on its
            // first tab, but the video still plays.
            val tab = navigationItems.indexOfFirst { it.playlist == playlistId }
            if (tab >= 0) mPager.currentItem = tab

            val viewModel = ViewModelProviders.of(this).get(YouTubeViewModel::class.java)
            // This fires for every new list, including one the view model already holds. With
            // position 2, a five-item list plays its third video and a two-item list plays
            // nothing.
            viewModel.videos.observe(this, Observer { videos ->
                videos.items?.getOrNull(videoPosition)?.let { videoClicked(it) }
            })
            // A list the view model already holds is not fetched again; the observer above
            // delivers it instead.
            if (viewModel.videos.value == null) viewModel.getVideos(playlistId)
        }

        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(mPager)
    }

    override fun onDestroy() {
        videoWebView?.settings?.javaScriptEnabled = false
        videoWebView = null
        super.onDestroy()
    }

    override fun getActivityName(): ActivityName { return ActivityName.VIDEO }

    /**
     * Plays the video on its embed page in this screen's WebView. Playlist items carry the video's
     * id in snippet.resourceId; a video without one is ignored.
     */
    override fun videoClicked(video: Video) {
        val videoId = video.snippet?.resourceId?.videoId ?: return
        videoWebView?.visibility = View.VISIBLE
        videoWebView?.loadUrl("https://www.youtube.com/embed/$videoId")
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? { return navigationItems[position].title }

        override fun getCount(): Int { return navigationItems.size }

        override fun getItem(position: Int): Fragment {
            val item = navigationItems[position]
            // Each page gets a new fragment, given its index, tab and playlist id.
            return YouTubeTabFragment().newInstance(position, item.tab, item.playlist)
        }
    }
}
