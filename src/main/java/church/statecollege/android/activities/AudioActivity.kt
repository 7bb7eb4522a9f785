/*
 * Builds the audio screen: one pager tab per enabled category (sermons, songs), a shared set of
 * playback controls and a seek bar, all driven by AudioViewModel. Button and seek events go to the
 * view model, and its LiveData values are pushed back into the shared control views. Playlists do
 * not go to the tab fragments directly; each new list is posted on the default EventBus as an
 * AudioPlaylistDataModel tagged with its tab. In onCreate the tab list is filled before the pager
 * adapter is attached, and every observer is registered before the fetch calls run.
 */
package church.statecollege.android.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import church.statecollege.android.R
import church.statecollege.android.eventbus.AudioPlaylistDataModel
import church.statecollege.android.fragments.AudioTabFragment
import church.statecollege.android.models.PlayListItem
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.NavigationTabs
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.AudioViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.EventBus

class AudioActivity : BaseActivity() {
    private var appHelper: AppHelper? = null
    /**
     * Ordered tab descriptors. A tab's index in this list is its page position, and the pager
     * adapter uses it for the page count, the fragment and the title.
     */
    private val navigationItems: MutableList<NavigationItem> = ArrayList()
    private lateinit var mPager: ViewPager
    private lateinit var viewModel: AudioViewModel

    override fun getShareURL(): String {
        return UtilsHelper.getLocalizedString(this, R.string.sermons_share_url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_audio)
        super.onCreate(savedInstanceState)
        appHelper = AppHelper.getInstance(getApplicationContext())
        viewModel = ViewModelProviders.of(this).get(AudioViewModel::class.java)
        toolbar?.setTitle(UtilsHelper.getLocalizedString(this, R.string.audio))
        // Each added item takes the next position. With both flags on, sermons get 0 and songs get
        // 1; with only songs on, songs get 0.
        var count = 0
        if (resources.getBoolean(R.bool.show_audio_sermons)) {
            navigationItems.add(NavigationItem
                (UtilsHelper.getLocalizedString(this, R.string.sermons), NavigationTabs.SERMONS, "", count++)
            )
        }
        if (resources.getBoolean(R.bool.show_audio_songs)) {
            navigationItems.add(NavigationItem
                (UtilsHelper.getLocalizedString(this, R.string.songs), NavigationTabs.SONGS, "", count++)
            )
        }
        // The adapter is attached only after navigationItems is filled, because getCount reads the
        // list's size.
        mPager = findViewById(R.id.audioPager)
        mPager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // The tabs are built from the adapter's page titles. The extra listener below then scrolls
        // the pager smoothly to the selected tab.
        tabLayout.setupWithViewPager(mPager)
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.position?.let { mPager.setCurrentItem(it, true) }
            }

        })
        // With zero or one tab, the tab strip is hidden and only the single page, if any, shows.
        if (navigationItems.size < 2) tabLayout.visibility = View.GONE
        // Each transport button only forwards to the view model. Stop instead asks AppHelper to
        // stop the audio service with the application context.
        findViewById<ImageView>(R.id.audioControlsSkipPrevious)?.setOnClickListener { viewModel.skipPrevButtonClicked() }
        findViewById<ImageView>(R.id.audioControlsRewind)?.setOnClickListener { viewModel.rewindButtonClicked() }
        findViewById<ImageView>(R.id.audioControlsPlayPause)?.setOnClickListener { viewModel.playPauseButtonClicked() }
        findViewById<ImageView>(R.id.audioControlsFastForward)?.setOnClickListener { viewModel.fastForwardButtonClicked() }
        findViewById<ImageView>(R.id.audioControlsSkipNext)?.setOnClickListener { viewModel.skipNextButtonClicked() }
        findViewById<ImageView>(R.id.audioControlsStop)?.setOnClickListener {
            applicationContext?.let { appHelper?.stopAudioService(it) }
        }
        findViewById<SeekBar>(R.id.audioSeekbar)?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // A seek is sent only when the user releases the thumb. Progress changes during a drag
            // are ignored, so playback is not moved on every step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { viewModel.seekBarScrolled(it) }
            }

        })
        viewModel.duration.observe(this, Observer {
            findViewById<TextView>(R.id.currentDuration)?.text = it
        })
        // A new song list is broadcast tagged SONGS, and the controls and seek bar are made
        // visible. They stay visible because no observer here hides them again.
        viewModel.songLiveDataList.observe(this, Observer {
            EventBus.getDefault().post(AudioPlaylistDataModel(NavigationTabs.SONGS, it))
            findViewById<LinearLayout>(R.id.audioControls)?.visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.audioSeekbar)?.visibility = View.VISIBLE
        })
        viewModel.sermonsLiveData.observe(this, Observer {
            EventBus.getDefault().post(AudioPlaylistDataModel(NavigationTabs.SERMONS, it))
            findViewById<LinearLayout>(R.id.audioControls)?.visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.audioSeekbar)?.visibility = View.VISIBLE
        })
        // The divider is shown only once a total duration arrives, so it never appears beside an
        // empty total.
        viewModel.maxDuration.observe(this, Observer {
            findViewById<TextView>(R.id.audioTotalDuration)?.text = it
            findViewById<TextView>(R.id.audiodivider)?.visibility = View.VISIBLE
        })
        viewModel.seekbarProgress.observe(this, Observer {
            findViewById<SeekBar>(R.id.audioSeekbar)?.progress = it
        })
        viewModel.playListItem.observe(this, Observer {
            setPlayListItemInfo(it)
        })
        // The play/pause icon shows pause while audio is playing and play otherwise.
        viewModel.isPlaying.observe(this, Observer {
            if (it) {
                findViewById<ImageView>(R.id.audioControlsPlayPause)?.setImageResource(R.drawable.ic_pause_green_24dp)
            } else {
                findViewById<ImageView>(R.id.audioControlsPlayPause)?.setImageResource(R.drawable.ic_play_arrow_green_24dp)
            }
        })
        // Data is requested only for enabled categories. Because the observers above are already
        // registered, the results reach them.
        if (resources.getBoolean(R.bool.show_audio_songs)) {
            viewModel.getSongs()
        }
        // Falls back to "en" when the AppHelper instance or its apiLanguage is null.
        val language = AppHelper.getInstance(applicationContext)?.apiLanguage ?: "en"
        if (resources.getBoolean(R.bool.show_audio_sermons)) {
            viewModel.getSermons(language)
        }
    }

    /**
     * Clears every listener that onCreate set, so the views no longer hold lambdas that reference
     * this activity's view model.
     */
    override fun onDestroy() {
        findViewById<ImageView>(R.id.audioControlsSkipPrevious)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.audioControlsRewind)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.audioControlsPlayPause)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.audioControlsFastForward)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.audioControlsSkipNext)?.setOnClickListener(null)
        findViewById<ImageView>(R.id.audioControlsStop)?.setOnClickListener(null)
        findViewById<SeekBar>(R.id.audioSeekbar)?.setOnSeekBarChangeListener(null)
        super.onDestroy()
    }

    override fun getActivityName(): ActivityName {
        return ActivityName.AUDIO
    }

    /**
     * Fills the now-playing area from the item. The subtitle comes from its discription field, and
     * the thumbnail is loaded by Glide using its automatic disk cache.
     */
    private fun setPlayListItemInfo(playListItem: PlayListItem) {
        findViewById<TextView>(R.id.audioTitle)?.text = playListItem.title
        findViewById<TextView>(R.id.audioSubtitle)?.text = playListItem.discription
        findViewById<ImageView>(R.id.audioImage)?.let {
            Glide
                .with(this)
                .load(playListItem.thumnail)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(it)
        }
    }

    /**
     * Declared inner so it can read the activity's navigationItems. A page position maps straight
     * to a list index, so positions outside the list would throw.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return navigationItems.size
        }

        override fun getItem(position: Int): Fragment {
            // Builds a new AudioTabFragment for the page, passing its position and its tab
            // category.
            return AudioTabFragment().newInstance(position, navigationItems[position].tab)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return navigationItems[position].title
        }

    }
}
