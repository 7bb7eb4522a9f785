/*
 * Checks the live-stream screen in two parts. The first is a countdown to the next service taken
 * from the calendar. The second is the player with its chat page, fullscreen mode,
 * picture-in-picture, sharing and its release on destroy. The countdown test shifts the calendar
 * query forward, then advances Robolectric's clock and runs the main looper so the screen's ticks
 * catch up. The player test declares the picture-in-picture feature before building the activity,
 * then checks the button for it.
 */
package church.statecollege.android.places

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import church.statecollege.android.R
import church.statecollege.android.activities.LiveActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.interceptCalendarCalls
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.shownPage
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class LiveTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun countsDownToNextServiceThenGoesLive() {
        // The calendar is asked for events from 6 h on, so no service (2 h long) is under way.
        interceptCalendarCalls { chain ->
            val url = chain.request().url()
            // The request's own timeMin moved six hours on, written back as an ISO instant.
            val later = Instant.parse(url.queryParameter("timeMin")).plus(Duration.ofHours(6)).toString()
            chain.proceed(chain.request().newBuilder().url(url.newBuilder().setQueryParameter("timeMin", later).build()).build())
        }
        val activity = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        fun number(id: Int) = activity.findViewById<TextView>(id).text.toString().toLong()
        // The counters fill once the next event is known.
        assertTrue(awaitUntil { activity.findViewById<TextView>(R.id.secondsCounter).text.isNotEmpty() })
        val d = number(R.id.daysCounter)
        val h = number(R.id.hoursCounter)
        val m = number(R.id.minuteCounter)
        val s = number(R.id.secondsCounter)
        // Each field must lie within its unit's range, and the event must be less than a week
        // away. The lower bound of 4 h rather than 6 h leaves room for a 2 h service that is
        // already running at the shifted start.
        assertTrue("$d $h $m $s", d in 0..6 && h in 0..23 && m in 0..59 && s in 0..59 && d * 24 + h >= 4)
        val till = activity.findViewById<TextView>(R.id.tillEventText)
        // Kept to check that the text stays the same while the countdown is still running.
        val countingText = till.text.toString()

        // Moves the clock to two seconds before the start. For example, 0 d 5 h 3 m 10 s is 18190
        // s, so the clock advances 18188 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(((d * 24 + h) * 60 + m) * 60 + s - 2))
        // Runs the ticks that the clock advance made due.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(countingText, till.text.toString())
        assertEquals(listOf(0L, 0L, 0L), listOf(R.id.daysCounter, R.id.hoursCounter, R.id.minuteCounter).map(::number))
        // One or two seconds left, allowing for a tick that lands on either side of the second.
        assertTrue(number(R.id.secondsCounter) in 1..2)

        // Three more seconds put the clock one second past the start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("We are live", till.text.toString())
        // Once live, the row showing the next event is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.eventRow).visibility)
    }

    @Test
    fun playsStreamWithChatFullscreenPipShareAndReleasesPlayer() {
        val app = RuntimeEnvironment.getApplication()
        // Declared before the activity is built, so the picture-in-picture button can be shown.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val controller = Robolectric.buildActivity(LiveActivity::class.java).setup()
        val activity = controller.get()
        val playerView = activity.findViewById<PlayerView>(R.id.livePlayer)
        val player = playerView.player
        // The stream is prepared asynchronously. playWhenReady must already be true, so playback
        // starts without a tap.
        assertTrue(awaitUntil { player.playbackState == Player.STATE_READY })
        assertTrue(player.playWhenReady)
        // The chat WebView's page embeds the chat through an iframe with an https source.
        assertTrue(shownPage(activity.findViewById(R.id.chatWebView)).contains("<iframe src=\"https://"))

        val enter = activity.findViewById<View>(R.id.exo_fullscreen_button_enter)
        val exit = activity.findViewById<View>(R.id.exo_fullscreen_button_exit)
        val toolbar = activity.findViewById<View>(R.id.toolbar)
        enter.performClick()
        // The order is the enter button, the exit button, then the toolbar.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(enter.visibility, exit.visibility, toolbar.visibility))
        // -1 is MATCH_PARENT: fullscreen stretches the player to the height of its parent.
        assertEquals(-1, playerView.layoutParams.height)
        exit.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(enter.visibility, exit.visibility, toolbar.visibility))
        // Leaving fullscreen restores a fixed, positive height.
        assertTrue(playerView.layoutParams.height > 0)

        val pip = activity.findViewById<View>(R.id.exo_picture_in_picture)
        assertEquals(View.VISIBLE, pip.visibility)
        pip.performClick()
        assertTrue(activity.isInPictureInPictureMode)

        activity.findViewById<View>(R.id.exo_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the live_share_url string resource.
        assertEquals(activity.getString(R.string.live_share_url), shared.getStringExtra(Intent.EXTRA_TEXT))

        // Takes the activity through to destroy. The player must then be idle and no longer set to
        // play.
        controller.pause().stop().destroy()
        assertFalse(player.playWhenReady)
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }
}
