/*
 * Runs the radio screen around a player shared through AppHelper, not one created here. onCreate
 * attaches a player event listener and an AppHelper metadata listener, and onDestroy removes both,
 * so the shared objects stop calling into a destroyed activity. The player listener keeps the
 * play/pause icon in step with the player. Each metadata update fills the now-playing text and
 * refetches recent songs. A swipe refresh also refetches. Results arrive only through the
 * ViewModel's LiveData observers, which fill the list and drive the refresh spinner.
 */
package church.statecollege.android.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import church.statecollege.android.R
import church.statecollege.android.adapters.RadioAdapter
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.RadioMetaDataListener
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.RadioViewModel

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.material.floatingactionbutton.FloatingActionButton

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource

class RadioActivity : BaseActivity() {
    /**
     * Borrowed from AppHelper in onCreate and cleared in onDestroy; the service start/stop calls,
     * not this activity, control playback.
     */
    private var player: ExoPlayer? = null
    private lateinit var viewModel: RadioViewModel
    private var onRefreshListener: SwipeRefreshLayout.OnRefreshListener? = null

    private var eventListener: com.google.android.exoplayer2.Player.EventListener? = null
    private var radioMetaDataListener: RadioMetaDataListener? = null

    override fun getActivityName(): ActivityName {
        return ActivityName.RADIO
    }

    override fun getShareURL(): String {
        return UtilsHelper.getLocalizedString(this, R.string.radio_share_url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_radio)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(RadioViewModel::class.java)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.radio)

        val appHelper = AppHelper.getInstance(applicationContext)

        val linearLayoutManager = LinearLayoutManager(this)

        player = appHelper?.player

        radioMetaDataListener = object : RadioMetaDataListener {
            override fun onMetaDataRecieved(metaData: IcyHttpDataSource.IcyMetadata) {
                try {
                    // Splits at the first dash, so "Artist - Song - Live" gives artist "Artist"
                    // and title "Song - Live". With no dash, both substring calls return the whole
                    // string, so title and subtitle show the same text.
                    val artist: String = metaData.streamTitle.substringBefore("-").trim()
                    val title: String = metaData.streamTitle.substringAfter("-").trim()
                    findViewById<TextView>(R.id.radioCurrentTitle)?.text = title
                    findViewById<TextView>(R.id.radioCurrentSubtitle)?.text = artist
                } catch (e: Exception) {
                    // if it fails, show the full text
                    findViewById<TextView>(R.id.radioCurrentTitle)?.text = metaData.streamTitle
                    findViewById<TextView>(R.id.radioCurrentSubtitle)?.text = ""
                }

                // A new stream title means a new song, so the recent-songs list is refetched each
                // time metadata arrives.
                updateSongList()
            }
        }

        // AppHelper holds a single metadata listener slot; onDestroy sets it back to null.
        appHelper?.radioMetaDataListener = radioMetaDataListener

        eventListener = object : com.google.android.exoplayer2.Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {

            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

            }

            override fun onSeekProcessed() {

            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

            }

            // Follows playWhenReady rather than playbackState, so the icon shows pause while the
            // player is buffering or waiting to play.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                setplayState(playWhenReady)
            }

                override fun onPlayerError(error: ExoPlaybackException?) {
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                }

                override fun onPositionDiscontinuity(reason: Int) {
                }

                override fun onRepeatModeChanged(repeatMode: Int) {

                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

                }
            }
        player?.addListener(eventListener)


        onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
            updateSongList()
        }

        findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.setOnRefreshListener(onRefreshListener)

        findViewById<RecyclerView>(R.id.radioRecyclerView)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.radioRecyclerView)?.itemAnimator = DefaultItemAnimator()
        findViewById<FloatingActionButton>(R.id.radioControl)?.setImageResource(R.drawable.ic_play_circle_outline_green_24dp)

        // The click only starts or stops the service; the icon changes later, when the player
        // reports the state change to the listener above.
        findViewById<ImageButton>(R.id.radioControl)?.setOnClickListener {
            if (player?.playWhenReady ?: false)
                appHelper?.stopRadioService(applicationContext)
            else
                appHelper?.startRadioService(applicationContext)
        }

        // update the icon
        setplayState(player?.playWhenReady ?: false)

        val progressBar: ProgressBar? = findViewById(com.scrbchurch.app.R.id.progress_bar)

        // Each emission builds a new RadioAdapter from the list. A null result or null items
        // leaves the list hidden and the progress bar showing.
        viewModel.recentSongsLiveData.observe(this, Observer { recentSongs ->
            recentSongs?.let {
                recentSongs.items?.let {
                    findViewById<RecyclerView>(R.id.radioRecyclerView)?.adapter = RadioAdapter(recentSongs.items)
                    findViewById<ViewGroup>(R.id.radioRecyclerView).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.radioRecyclerView)?.invalidate()

                    progressBar?.visibility = View.GONE

                    val currentText = findViewById<TextView>(R.id.radioCurrentTitle)?.text
                    val isPlaying = player?.playWhenReady ?: false

                    // A title already set from stream metadata is never overwritten by the
                    // recent-songs fallback.
                    if (currentText.isNullOrEmpty() && isPlaying) {
                        // no title shown yet while playing, so fall back to the most recent song
                        val song = recentSongs.items.firstOrNull()
                        song?.let {
                            findViewById<TextView>(R.id.radioCurrentTitle)?.text = song.title

                            findViewById<TextView>(R.id.radioCurrentSubtitle)?.text = song.description
                        }
                    }
                }
            }
        })

        // The spinner mirrors the ViewModel's flag, so it also shows for fetches started by
        // metadata, not only by a swipe.
        viewModel.isRefreshing.observe(this, Observer<Boolean> { refreshing ->
            if (refreshing!!)
                findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
            else
                findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = false
        })

        // Initial fetch; later fetches come from swipes and metadata updates.
        updateSongList();
    }

    /**
     * Changes only the button icon; it does not touch playback.
     */
    private fun setplayState(isPlaying : Boolean){
        if (isPlaying){
            findViewById<FloatingActionButton>(R.id.radioControl)?.setImageResource(R.drawable.ic_pause_white_24dp)
        }else{
            findViewById<FloatingActionButton>(R.id.radioControl)?.setImageResource(R.drawable.ic_play_arrow_white_24dp)

        }
    }

    /**
     * Returns nothing; the songs and refresh state come back through the two observers set up in
     * onCreate.
     */
    private fun updateSongList() {
        viewModel.getRecentSongs()
    }

    /**
     * Undoes the wiring from onCreate before super.onDestroy, so no shared listener points at this
     * activity once it is gone.
     */
    override fun onDestroy() {
        findViewById<RecyclerView>(R.id.radioRecyclerView)?.adapter = null

        val appHelper = AppHelper.getInstance(applicationContext)

        findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.setOnRefreshListener(null)
        onRefreshListener = null

        // Removes the listener from the helper's current player rather than from the local field.
        appHelper?.player?.removeListener(eventListener)
        eventListener = null

        appHelper?.radioMetaDataListener = null
        radioMetaDataListener = null

        player = null

        super.onDestroy()
    }
}
