/*
 * Robolectric tests of VideoActivity's tabbed playlist screen and its embedded WebView player. One
 * test checks the six tab titles in order and switches the ViewPager to each page. It waits for
 * that page's list to reach its expected item count, then taps a video and checks the URL the
 * WebView loaded. The other test starts the activity with a playlist id and position extra and
 * checks the URL played straight away. Each test resets the app singletons first.
 */
package church.statecollege.android.places

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import church.statecollege.android.R
import church.statecollege.android.activities.VideoActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.Constants
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @Before
    fun setUp() = resetAppSingletons()

    /**
     * Robolectric's ShadowWebView keeps the last URL passed to loadUrl, so this stays null until
     * the activity loads one.
     */
    private fun lastUrl(activity: VideoActivity) = shadowOf(activity.findViewById<WebView>(R.id.videoWebView)).lastLoadedUrl

    @Test
    fun tabPerPlaylistListsItsVideosAndTappedVideoPlays() {
        val activity = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val titles = listOf(R.string.archive, R.string.songs, R.string.poems, R.string.instrumental, R.string.sermons, R.string.choir)
        assertEquals(titles.map { activity.getString(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val pager = activity.findViewById<ViewPager>(R.id.videoPager)
        // Expected video counts per tab, in the same order as titles: 5 for the first tab through
        // 3 for the sixth.
        val counts = listOf(5, 3, 2, 2, 3, 3)
        for (i in counts.indices) {
            pager.currentItem = i
            // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>.
            // Setting currentItem first makes the pager create that page, so this lookup finds it;
            // position 5 is the sixth tab.
            val list = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.videoPager}:$i")!!
                .requireView().findViewById<RecyclerView>(R.id.recyclerview)
            assertTrue(awaitUntil { list.adapter?.itemCount == counts[i] })
        }
        val choir = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.videoPager}:5")!!
            .requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // Position 1 is the second row, and its holder exists only once the list has laid out
        // rows, so the test waits for it.
        assertTrue(awaitUntil { choir.findViewHolderForAdapterPosition(1) != null })
        val row = choir.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.youtubeVideoTitle).text.isNotEmpty())
        row.findViewById<View>(R.id.youtubeItemView).performClick()
        assertEquals("https://www.youtube.com/embed/chor0000002", lastUrl(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.videoWebView).visibility)
    }

    @Test
    fun openedWithPlaylistAndPositionPlaysThatVideo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java)
            .putExtra(Constants.VIDEO_PLAYLIST_ID, "PLarchive").putExtra(Constants.VIDEO_POSITION, 2)
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        assertTrue(awaitUntil { lastUrl(activity) != null })
        assertEquals("https://www.youtube.com/embed/arch2026119", lastUrl(activity))
        // Opening at a playlist and position must not move the pager off its first tab.
        assertEquals(0, activity.findViewById<ViewPager>(R.id.videoPager).currentItem)
    }
}
