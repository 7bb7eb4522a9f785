/*
 * Robolectric tests of the audio screen and its AudioPlayerService. Tapping a row in the Sermons
 * or Songs tab asks for the service to start with that row's position. The rows/tap helpers find
 * the tab fragment, wait for its rows, click one, and then create and start the service from the
 * queued Intent, since Robolectric only records start requests. The player sits on the AppHelper
 * singleton, so the tests press the screen's buttons and read the result from that player and from
 * the notification posted under AUDIO_NOTIFICATION_ID. Further tests cover a one-item list handing
 * over to another list, feed items without a file, a detached tab receiving a reloaded list, a
 * failing feed, and the formatting of durations.
 */
package church.statecollege.android.media

import android.app.Notification
import android.app.NotificationManager
import android.media.session.MediaSession
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.activities.AudioActivity
import church.statecollege.android.adapters.AudioAdapter
import church.statecollege.android.awaitUntil
import church.statecollege.android.callbacks.SongServiceCallback
import church.statecollege.android.fragments.AudioTabFragment
import church.statecollege.android.models.songs.Songs
import church.statecollege.android.repositories.AudioRepository
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AudioPlayerService
import church.statecollege.android.utils.Constants
import church.statecollege.android.viewmodels.AudioViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() = resetAppSingletons()

    /** The row list of the [tab] ("SERMONS" or "SONGS") page, once its rows are laid out. */
    private fun rows(activity: AudioActivity, tab: String): RecyclerView {
        // The fragment is chosen by its "tab" argument, so the order of fragments in the manager
        // does not matter.
        val fragment = activity.supportFragmentManager.fragments
            .first { it is AudioTabFragment && it.requireArguments().getString("tab") == tab }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // Waits until a second row is bound, so position 1 can be tapped. A list with fewer than
        // two rows never meets this condition and the assertion fails.
        assertTrue(awaitUntil { list.findViewHolderForAdapterPosition(1) != null })
        return list
    }

    /** Taps row [position] of [list] and runs the service start it asks for, as Android would. */
    private fun tap(list: RecyclerView, position: Int): ServiceController<AudioPlayerService>? {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Returns null when the click started no service. The hand-over test relies on this case.
        val intent = shadowOf(app).nextStartedService ?: return null
        assertEquals(AudioPlayerService::class.java.name, intent.component!!.className)
        assertEquals(position, intent.getIntExtra(Constants.POSITION, -1))
        // create() and then startCommand(flags 0, startId 1) deliver the Intent to onStartCommand,
        // as the system would.
        return Robolectric.buildService(AudioPlayerService::class.java, intent).create().startCommand(0, 1)
    }

    private fun text(activity: AudioActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Reads a private field by reflection. The !! fails the test if the field is null.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!

    private fun notification(): Notification? = shadowOf(notifications).getNotification(Constants.AUDIO_NOTIFICATION_ID)

    @Test
    fun tappedSermonPlaysWithNotificationSessionAndNowPlaying() {
        val activity = Robolectric.buildActivity(AudioActivity::class.java).setup().get()
        val list = rows(activity, "SERMONS")
        val sermons = (list.adapter as AudioAdapter).playlist!!
        val service = tap(list, 1)!!
        val helper = AppHelper.getInstance(app)!!
        val player = helper.player!!
        assertSame(sermons, helper.currentPlayList)
        // The test file lasts 4951 ms, which shows as whole seconds: 4 s, so "00:04".
        assertTrue(awaitUntil { player.playbackState == Player.STATE_READY && text(activity, R.id.audioTotalDuration) == "00:04" })
        assertTrue(player.playWhenReady)
        // Row 1 was tapped, so the player's current window is 1.
        assertEquals(1, player.currentWindowIndex)
        val shown = notification()!!.extras
        assertEquals(sermons[1].title, shown.getString(Notification.EXTRA_TITLE))
        assertEquals(sermons[1].discription, shown.getString(Notification.EXTRA_TEXT))
        assertNotNull(shown.getParcelable<MediaSession.Token>(Notification.EXTRA_MEDIA_SESSION))
        // Robolectric links no controller to a session: the queue is read from the navigator that the
        // session's connector publishes it from.
        val navigator = service.get().field("mediaSessionConnector").field("queueNavigator") as TimelineQueueNavigator
        // For every playlist index, the navigator's description title must equal that item's
        // title, in order.
        assertEquals(sermons.map { it.title }, sermons.indices.map { navigator.getMediaDescription(player, it).title })
        assertEquals(sermons[1].title, text(activity, R.id.audioTitle))
        assertEquals(sermons[1].discription, text(activity, R.id.audioSubtitle))
    }

    @Test
    fun controlsActOnSharedPlayer() {
        val activity = Robolectric.buildActivity(AudioActivity::class.java).setup().get()
        val list = rows(activity, "SONGS")
        val songs = (list.adapter as AudioAdapter).playlist!!
        val service = tap(list, 1)!!
        val player = AppHelper.getInstance(app)!!.player!!
        // Each button press is followed by idling the main looper, so the screen's handlers have
        // run before the player is checked.
        val click = { id: Int -> activity.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // Gives the resource id that the play/pause drawable was created from.
        val icon = { shadowOf(activity.findViewById<ImageView>(R.id.audioControlsPlayPause).drawable).createdFromResId }
        assertTrue(awaitUntil { player.playbackState == Player.STATE_READY && icon() == R.drawable.ic_pause_green_24dp })
        click(R.id.audioControlsSkipNext)
        // Skip-next moves the player from window 1 to window 2.
        assertEquals(2, player.currentWindowIndex)
        assertTrue(awaitUntil { text(activity, R.id.audioTitle) == songs[2].title })
        assertEquals(songs[2].title, notification()!!.extras.getString(Notification.EXTRA_TITLE))
        click(R.id.audioControlsSkipPrevious)
        assertEquals(1, player.currentWindowIndex)
        assertTrue(awaitUntil { player.playbackState == Player.STATE_READY })
        // The seek bar is a percentage of the track (a 4951 ms file): 50 seeks to its middle.
        val seekBar = activity.findViewById<SeekBar>(R.id.audioSeekbar)
        seekBar.progress = 50
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        // Progress 50 of 100 on a 4951 ms track gives 2475.5 ms. A 20 ms tolerance allows for
        // rounding.
        assertEquals(player.duration / 2.0, player.currentPosition.toDouble(), 20.0)
        // 2475 ms shows as 2 whole seconds.
        assertTrue(awaitUntil { text(activity, R.id.currentDuration) == "00:02" })
        click(R.id.audioControlsPlayPause)
        assertFalse(player.playWhenReady)
        assertEquals(R.drawable.ic_play_arrow_green_24dp, icon())
        // In this 4951 ms file, rewind lands on 0 and fast-forward on the full duration.
        click(R.id.audioControlsRewind)
        assertEquals(0, player.currentPosition)
        click(R.id.audioControlsFastForward)
        assertEquals(player.duration, player.currentPosition)
        click(R.id.audioControlsPlayPause)
        assertTrue(player.playWhenReady)
        click(R.id.audioControlsStop)
        // Stop only records a stop request, so destroy() is called to run the service's onDestroy.
        // After that the player is idle and the notification is gone.
        assertEquals(AudioPlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertFalse(player.playWhenReady)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertNull(notification())
    }

    @Test
    fun oneItemListPlaysAndAnotherListTakesOver() {
        val activity = Robolectric.buildActivity(AudioActivity::class.java).setup().get()
        val sermons = (rows(activity, "SERMONS").adapter as AudioAdapter).playlist!!
        val list = rows(activity, "SONGS")
        val songs = (list.adapter as AudioAdapter).playlist!!
        val helper = AppHelper.getInstance(app)!!
        // Sets a one-item list on the helper and starts the service through it, then runs the
        // queued start by hand.
        helper.currentPlayList = sermons.take(1)
        helper.startAudioService(app, 0)
        Robolectric.buildService(AudioPlayerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val player = helper.player!!
        assertTrue(awaitUntil { player.playbackState == Player.STATE_READY && player.playWhenReady })
        assertEquals(sermons[0].title, notification()!!.extras.getString(Notification.EXTRA_TITLE))
        // While the service runs, a tap on a song starts no service: the running one switches lists.
        assertNull(tap(list, 1))
        // The songs list object itself becomes the current playlist.
        assertSame(songs, helper.currentPlayList)
        assertTrue(awaitUntil { notification()!!.extras.getString(Notification.EXTRA_TITLE) == songs[1].title })
        // The new list plays from the tapped index, 1.
        assertEquals(1, player.currentWindowIndex)
    }

    @Test
    fun songsWithoutAFileAreLeftOutAndAListReachesATabWithoutAView() {
        val activity = Robolectric.buildActivity(AudioActivity::class.java).setup().get()
        val songs = (rows(activity, "SONGS").adapter as AudioAdapter).playlist!!
        // The feed's announcement has no attachment, so there is nothing of it to play.
        assertEquals(5, songs.size)
        // The feed item without a file is absent from the playlist.
        assertFalse(songs.any { it.title == "Christmas Carol Sing" })
        // The Songs page's view destroyed, as in the back stack, a reloaded list reaches it without error.
        val failures = mutableListOf<SubscriberExceptionEvent>()
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws. Any such event seen
        // during the reload is collected here.
        val watcher = object { @Subscribe fun on(event: SubscriberExceptionEvent) { failures += event } }
        EventBus.getDefault().register(watcher)
        val page = activity.supportFragmentManager.fragments.first { it is AudioTabFragment && it.requireArguments().getString("tab") == "SONGS" }
        // detach destroys the page's view but keeps the fragment, as on a back stack.
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        // The activity-scoped AudioViewModel is fetched and asked to load songs again.
        val model = ViewModelProviders.of(activity).get(AudioViewModel::class.java)
        model.getSongs()
        // A different list object shows that a reloaded list was posted.
        assertTrue(awaitUntil { model.songLiveDataList.value !== songs })
        EventBus.getDefault().unregister(watcher)
        // Comparing with an empty list prints any collected failures.
        assertEquals(listOf<SubscriberExceptionEvent>(), failures)
    }

    @Test
    fun anErrorAnswerReachesTheFailureCallback() {
        // A Retrofit whose base URL has no feed is put on AppHelper. The repository's request
        // through it is expected to reach onFailureResponse.
        AppHelper.getInstance(app)!!.retrofit = Retrofit.Builder().baseUrl("https://feeds.example/none/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        var failure: Throwable? = null
        AudioRepository.getSongs(object : SongServiceCallback {
            override fun onSuccessfulResponse(songs: Songs) {}
            override fun onFailureResponse(call: Call<Songs>, t: Throwable) { failure = t }
        })
        assertTrue(awaitUntil { failure != null })
    }

    @Test
    fun durationTextIsMinutesAndSeconds() {
        val model = AudioViewModel(app)
        // 3725000 ms is 3725 s, which is 62 min 5 s: "62:05". Minutes are not folded into hours.
        // 65999 ms truncates to 65 s: "01:05".
        model.updateMaxDuration(3725000)
        model.updateDuration(65999)
        // The values are read only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("62:05", model.maxDuration.value)
        assertEquals("01:05", model.duration.value)
        // C.TIME_UNSET is ExoPlayer's marker for an unknown time, and it shows as "00:00".
        model.updateMaxDuration(C.TIME_UNSET)
        model.updateDuration(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("00:00", model.maxDuration.value)
        assertEquals("00:00", model.duration.value)
    }
}
