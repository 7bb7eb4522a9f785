/*
 * Exposes the state of an ExoPlayer taken from AppHelper as LiveData for a playback screen:
 * elapsed and total time as mm:ss, seek bar percentage, the current playlist item and whether play
 * is requested. The player listener drives updates: when play is requested it refreshes the item
 * and times and starts a timer that posts the position every second, and when paused it cancels
 * that timer. Song and sermon responses from AudioRepository are mapped into PlayListItem lists,
 * and the first sermon list also seeds AppHelper's playlist. Button methods turn user actions into
 * seeks or play/pause, and onCleared detaches the timer and listener.
 */
package church.statecollege.android.viewmodels

import android.app.Application
import android.net.Uri
import android.widget.SeekBar
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import church.statecollege.android.R
import church.statecollege.android.callbacks.SermonsServiceCallback
import church.statecollege.android.callbacks.SongServiceCallback
import church.statecollege.android.models.PlayListItem
import church.statecollege.android.models.sermons.Sermons
import church.statecollege.android.models.songs.Songs
import church.statecollege.android.repositories.AudioRepository
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.NavigationTabs
import church.statecollege.android.utils.UtilsHelper
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import retrofit2.Call

class AudioViewModel(application: Application) : AndroidViewModel(application) {
    var sermonsLiveData = MutableLiveData<List<PlayListItem>>()
    var songLiveDataList = MutableLiveData<List<PlayListItem>>()
    /**
     * Elapsed position as mm:ss, posted from the timer thread and after seeks.
     */
    var duration: MutableLiveData<String?> = MutableLiveData()
    /**
     * Total length of the current item as mm:ss, or 00:00 when the player reports no positive
     * length.
     */
    var maxDuration: MutableLiveData<String?> = MutableLiveData()
    /**
     * Playback position as a whole percent of maxDurationMillis.
     */
    var seekbarProgress: MutableLiveData<Int> = MutableLiveData()
    var playListItem = MutableLiveData<PlayListItem>()
    var isPlaying = MutableLiveData<Boolean>()

    /**
     * Last positive length in milliseconds; while it is null the seek bar is never updated, and a
     * later non-positive length leaves the old value in place.
     */
    private var maxDurationMillis: Long? = null
    /**
     * Cancelled and set back to null on pause, so the next start creates a new Timer, because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    private var timer: Timer? = null

    private var appHelper: AppHelper? = null
    private var player: ExoPlayer? = null
    /**
     * Nullable so onCleared can drop it after removing it from the player.
     */
    private var eventListener: Player.EventListener? = object : Player.EventListener {
        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, @Player.TimelineChangeReason reason: Int) {}

        // Refreshes the shown item, times and timer whenever the loaded tracks change.
        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            updateUiInfo()
        }

        override fun onPositionDiscontinuity(@Player.DiscontinuityReason reason: Int) {}

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

        override fun onSeekProcessed() {}

        override fun onPlayerStateChanged(playWhenReady: Boolean, @Player.State playbackState: Int) {
            // Before the ready state the length may be unknown; updateMaxDuration turns a
            // non-positive value into 00:00.
            if (playbackState == Player.STATE_READY) {
                player?.let { updateMaxDuration(it.getDuration()) }
            }
            if (playWhenReady) {
                isPlaying.setValue(true)
                updateUiInfo()
                player?.let { updateDuration(it.getCurrentPosition()) }
            }
            //Playback has been paused.  Stop updating the time frames
            else {
                isPlaying.setValue(false)
                cancelUpdateTimeFrames()
            }
        }

        override fun onLoadingChanged(isLoading: Boolean) {}

        override fun onRepeatModeChanged(@Player.RepeatMode repeatMode: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

        override fun onPlayerError(error: ExoPlaybackException?) {}
    }

    /**
     * Attaches to the player AppHelper already holds, so a screen opened during playback shows the
     * item and times at once instead of waiting for the next player event.
     */
    init {
        val application = getApplication<Application>()
        appHelper = AppHelper.getInstance(application.getApplicationContext())
        player = appHelper?.player
        if (player?.getPlayWhenReady() ?: false) {
            updateUiInfo()
        }
        // Registered last; onCleared removes it so the player stops calling into this cleared
        // model.
        player?.addListener(eventListener)
    }

    /**
     * Starts the position timer, posts the total length and publishes the playlist entry at the
     * player's current window index, using index 0 when there is no player; the item is left alone
     * when AppHelper has no playlist.
     */
    private fun updateUiInfo() {
        updateTimeFrames()
        player?.let { updateMaxDuration(it.getDuration()) }
        val playList = appHelper?.currentPlayList
        if (playList != null) {
            playListItem.setValue(playList[player?.getCurrentWindowIndex() ?: 0])
        }
    }

    fun getSongs() {
        AudioRepository.getSongs(object : SongServiceCallback {
            override fun onSuccessfulResponse(songs: Songs) {
                // A fresh list each time, so songLiveDataList is replaced whole, with an empty
                // list when items is null.
                val tempSongList = ArrayList<PlayListItem>()
                if (songs.items != null) {
                    for (song in songs.items!!) {
                        // A song with no attachment has no file to play, so it is not listed.
                        val fileURL = song?.attachments?.firstOrNull()?.url ?: continue
                        val application = getApplication<Application>()
                        // Every song shares the same artwork under the domain string from
                        // resources, with an empty subtitle.
                        val domain: String = application.getApplicationContext().getResources().getString(R.string.church_domain)
                        val audioPlayListItem: PlayListItem = PlayListItem(NavigationTabs.SONGS,
                                song?.id,
                                song!!.title,
                                "",
                                Uri.parse(domain + "/images/apple_114.png"),
                                Uri.parse(fileURL),
                                song)
                        tempSongList.add(audioPlayListItem)
                    }
                }
                songLiveDataList.setValue(tempSongList)
            }

            override fun onFailureResponse(call: Call<Songs>, t: Throwable) {}
        })
    }

    fun getSermons(language: String) {
        AudioRepository.getSermons(language, object : SermonsServiceCallback {
            override fun onSuccessfulResponse(sermons: Sermons) {
                val playListItems = ArrayList<PlayListItem>()
                if (sermons.data != null) {
                    for (sermon in sermons.data!!) {
                        // Media and artwork URIs come from UtilsHelper per sermon; the speaker
                        // title becomes the subtitle and may be null.
                        val videoUrl: Uri = UtilsHelper.getFullyQualifiedSermonUrl(sermon)
                        val thumbnail: Uri = UtilsHelper.getSermonThumbnail(sermon)
                        val audioPlayListItem: PlayListItem = PlayListItem(NavigationTabs.SERMONS,
                                sermon?.id,
                                sermon!!.title,
                                sermon.speaker?.title,
                                thumbnail,
                                videoUrl,
                                sermon)
                        playListItems.add(audioPlayListItem)
                    }
                }
                sermonsLiveData.setValue(playListItems)

                //We only initialize the current audio stream one time.
                if (appHelper?.currentPlayList == null) {
                    // An empty response still counts, since storing the empty list makes
                    // currentPlayList non-null.
                    appHelper?.currentPlayList = playListItems
                    // The first sermon, or null for an empty list, becomes the current item.
                    playListItem.postValue(playListItems.firstOrNull())
                }
            }

            override fun onFailureResponse(call: Call<Sermons>, t: Throwable) {}
        })
    }

    /**
     * Formats milliseconds as zero-padded minutes and leftover seconds, e.g. 125000 ms gives 2
     * minutes and 125-120=5 seconds, so 02:05; minutes do not wrap into hours, so 3900000 ms gives
     * 65:00.
     */
    fun updateMaxDuration(value: Long) {
        var maxDuration: String
        if (value > 0) {
            maxDuration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(value),
                    TimeUnit.MILLISECONDS.toSeconds(value) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)))
            maxDurationMillis = value
        } else {
            maxDuration = "00:00"
        }
        // postValue lets this run from the timer thread as well as the main thread.
        this.maxDuration.postValue(maxDuration)
    }

    /**
     * Same mm:ss format as updateMaxDuration, without storing the raw value; zero or negative
     * positions show 00:00.
     */
    fun updateDuration(value: Long) {
        var duration: String
        if (value > 0) {
            duration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(value),
                    TimeUnit.MILLISECONDS.toSeconds(value) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)))
        } else {
            duration = "00:00"
        }
        this.duration.postValue(duration)
    }

    /**
     * Schedules a task that reads the player position every 1000 ms starting at once; it runs on
     * the Timer's background thread, which is why the methods it calls post their values.
     */
    fun updateTimeFrames() {
        if (timer == null) {
            timer = Timer()
        }
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Stops reading once onCleared has cleared player.
                if (player == null) return
                val currentPos = player!!.getCurrentPosition()
                updateDuration(currentPos)
                updateSeekBarPos(currentPos)
            }
        }, 0, 1000)
    }

    fun cancelUpdateTimeFrames() {
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    private fun updateSeekBarPos(currentPos: Long) {
        // Skipped until a positive total has been seen; otherwise e.g. 45000 ms of 180000 ms gives
        // 0.25*100 = 25.
        if (maxDurationMillis == null) return
        seekbarProgress.postValue((currentPos / maxDurationMillis!!.toDouble() * 100).toInt())
    }

    /**
     * Reads the requested state first, starts AppHelper's audio service at the current window
     * index, then flips play/pause; the listener then updates isPlaying and the timer.
     */
    fun playPauseButtonClicked() {
        val playWhenReady = player?.getPlayWhenReady() ?: false
        val application = getApplication<Application>()
        appHelper?.startAudioService(application.getApplicationContext(), player?.getCurrentWindowIndex() ?: 0)
        player?.setPlayWhenReady(!playWhenReady)
    }

    fun fastForwardButtonClicked() {
        if (player != null) {
            val currentPos = player!!.getCurrentPosition()
            // Jumps 30 seconds ahead in the current item; the target is not clamped to the item
            // length here.
            player!!.seekTo(player!!.getCurrentWindowIndex(), currentPos + 30000)
        }
    }

    /**
     * Seeks to the start of the next window only when the current index is below the last index of
     * AppHelper's playlist, e.g. at index 4 of 5 items nothing happens.
     */
    fun skipNextButtonClicked() {
        if (player != null) {
            val application = getApplication<Application>()
            val helper: AppHelper? = AppHelper.getInstance(application.getApplicationContext())
            if (helper != null) {
                val playList = helper.currentPlayList
                if (playList != null) {
                    if (player!!.getCurrentWindowIndex() < playList.size - 1) {
                        player!!.seekTo(player!!.getNextWindowIndex(), 0)
                    }
                }
            }
        }
    }

    /**
     * Goes to the start of the previous window unless already at index 0, where it does nothing,
     * not even a restart.
     */
    fun skipPrevButtonClicked() {
        if (player != null) {
            if (player!!.getCurrentWindowIndex() > 0) {
                player!!.seekTo(player!!.getPreviousWindowIndex(), 0)
            }
        }
    }

    fun rewindButtonClicked() {
        if (player != null) {
            val currentPos = player!!.getCurrentPosition()
            // Moves 30 seconds back; near the start the target can be negative, as it is not
            // clamped here.
            player!!.seekTo(player!!.getCurrentWindowIndex(), currentPos - 30000)
        }
    }

    /**
     * Maps the bar's 0-100 progress onto the player's length, e.g. 40 on a 200000 ms item gives
     * 80000, seeks there and shows the new time at once instead of waiting for the next tick.
     */
    fun seekBarScrolled(seekBar: SeekBar) {
        if (player == null) return
        val currentPos = (player!!.getDuration() * (seekBar.getProgress() / 100.0)).toLong()
        player!!.seekTo(player!!.getCurrentWindowIndex(), currentPos)
        updateDuration(currentPos)
    }

    /**
     * Stops the timer before dropping the player so no task reads it later, and removes the
     * listener so the player from AppHelper keeps no reference to this model.
     */
    override fun onCleared() {
        cancelUpdateTimeFrames()
        player?.removeListener(eventListener)
        eventListener = null
        player = null
        super.onCleared()
    }
}
