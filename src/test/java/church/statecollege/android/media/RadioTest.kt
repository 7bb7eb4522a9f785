/*
 * Robolectric tests of the Radio screen. The screen lists recently played songs from a feed, and
 * its button starts RadioPlayerService, which posts a notification under RADIO_NOTIFICATION_ID.
 * Each new stream title reloads the list and fills the current title and artist. A stream title is
 * split at its first dash into artist and title. A refresh that fails or returns an error leaves
 * the list as it was. openRadio waits for the first row, and pull calls the refresh listener as
 * the end of a swipe would.
 */
package church.statecollege.android.media

import android.app.Notification
import android.app.NotificationManager
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import church.statecollege.android.R
import church.statecollege.android.activities.RadioActivity
import church.statecollege.android.adapters.RadioAdapter
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.RadioPlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import saschpe.exoplayer2.ext.icy.IcyHttpDataSource
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetAppSingletons()

    /** The Radio screen once its recent songs are listed. */
    private fun openRadio(): RadioActivity {
        val activity = Robolectric.buildActivity(RadioActivity::class.java).setup().get()
        // Waits until row 0 is bound, so the feed has been shown.
        assertTrue(awaitUntil { rows(activity).findViewHolderForAdapterPosition(0) != null })
        return activity
    }

    private fun rows(activity: RadioActivity) = activity.findViewById<RecyclerView>(R.id.radioRecyclerView)

    private fun text(activity: RadioActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Pulls the list down, as the swipe gesture ends. */
    private fun pull(activity: RadioActivity) {
        // The listener is the private field mListener, read by reflection.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(activity.findViewById(R.id.swiperefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun playsStreamWithItsTitleAndListsRecentSongs() {
        val activity = openRadio()
        val songs = (rows(activity).adapter as RadioAdapter).list!!
        val row = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(songs[0].title, row.findViewById<TextView>(R.id.radioItemName).text.toString())
        assertEquals(songs[0].description, row.findViewById<TextView>(R.id.radioItemSubtitle).text.toString())
        // The time stamp is two digits, a colon and two digits, with the hour starting 0 or 1. For
        // example, "09:45" matches and "21:05" does not.
        assertTrue(row.findViewById<TextView>(R.id.radioItemTimeStamp).text.matches(Regex("[01]\\d:[0-5]\\d")))
        var shown = rows(activity).adapter
        pull(activity)
        // A different adapter object shows that the pull reloaded the list.
        assertTrue(awaitUntil { rows(activity).adapter !== shown })
        shown = rows(activity).adapter

        val button = activity.findViewById<ImageView>(R.id.radioControl)
        val icon = { shadowOf(button.drawable).createdFromResId }
        button.performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(RadioPlayerService::class.java.name, intent.component!!.className)
        // Only create() is run here. The checks that follow rely on what that produces.
        val service = Robolectric.buildService(RadioPlayerService::class.java, intent).create()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(awaitUntil { notifications.getNotification(Constants.RADIO_NOTIFICATION_ID) != null })
        val extras = notifications.getNotification(Constants.RADIO_NOTIFICATION_ID).extras
        val title = extras.getString(Notification.EXTRA_TITLE)!!
        val artist = extras.getString(Notification.EXTRA_TEXT)!!
        // Each new stream title reloads the list, which starts at that song (or the one after it).
        assertTrue(awaitUntil { rows(activity).adapter !== shown && icon() == R.drawable.ic_pause_white_24dp })
        // Only the first two rows are searched for the current song.
        val reloaded = (rows(activity).adapter as RadioAdapter).list!!.take(2)
        assertTrue(reloaded.any { it.title == title && it.description == artist })
        assertEquals(title, text(activity, R.id.radioCurrentTitle))
        assertEquals(artist, text(activity, R.id.radioCurrentSubtitle))

        button.performClick()
        // A second tap asks for the service to stop. destroy() then runs its onDestroy, after
        // which the icon returns to play and the shared player is paused.
        assertEquals(RadioPlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertTrue(awaitUntil { icon() == R.drawable.ic_play_arrow_white_24dp })
        assertFalse(AppHelper.getInstance(app)!!.player!!.playWhenReady)
    }

    @Test
    fun streamTitleSplitsAtFirstDash() {
        val activity = openRadio()
        // Builds IcyMetadata through its private String constructor to supply a chosen stream
        // title.
        val metadata = IcyHttpDataSource.IcyMetadata::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }.newInstance("Brass Band - Hymn Medley - Live")
        AppHelper.getInstance(app)!!.radioMetaDataListener!!.onMetaDataRecieved(metadata)
        // Splitting at the first " - " of "Brass Band - Hymn Medley - Live" gives the artist
        // "Brass Band" and leaves "Hymn Medley - Live" as the title.
        assertEquals("Hymn Medley - Live", text(activity, R.id.radioCurrentTitle))
        assertEquals("Brass Band", text(activity, R.id.radioCurrentSubtitle))
    }

    @Test
    fun failedOrNon2xxRefreshLeavesListAsItWas() {
        val activity = openRadio()
        val shown = rows(activity).adapter
        val row = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.radioItemName).text
        val answered = AtomicInteger()
        val main = Handler(Looper.getMainLooper())
        // No such feed (404), then no such host (a failure); the app's calls go through this Retrofit,
        // which counts the answers after the app has handled them.
        for (base in listOf("https://radio.example/none/", "https://nohost.example/")) {
            AppHelper.getInstance(app)!!.retrofit = Retrofit.Builder().baseUrl(base)
                .callbackExecutor { main.post { it.run(); answered.incrementAndGet() } }
                .addConverterFactory(GsonConverterFactory.create()).build()
            val before = answered.get()
            // The spinner is turned on first so the test can see the refresh turn it off.
            activity.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
            pull(activity)
            assertTrue(awaitUntil { answered.get() > before })
            assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing)
            // The adapter object and the first row's text are unchanged by the failed refresh.
            assertSame(shown, rows(activity).adapter)
            assertEquals(row, rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.radioItemName).text)
        }
    }
}
