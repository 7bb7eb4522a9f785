/*
 * Robolectric tests of the home screen, MainActivity. The first test waits for all five cards to
 * show and checks what each one displays. It then taps each card and reads the Intent that was
 * started, checking its target class and extras, and ends with a pull-to-refresh. The second test
 * runs under an application whose show_bible_menu boolean reads false and checks that the verse
 * card stays hidden while the others appear. Started Intents are taken one at a time from the
 * application's queue through started(), so every tap is followed by one read, in order.
 */
package church.statecollege.android.home

import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import church.statecollege.android.R
import church.statecollege.android.activities.ArticleDetailsActivity
import church.statecollege.android.activities.BibleActivity
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.activities.CalendarActivity
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.activities.VideoActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.squareup.picasso.PicassoProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Runs before each test in this class, before any activity is built.
     */
    @Before
    fun setUp() = resetAppSingletons()

    /**
     * Removes and returns the next Intent the application was asked to start. Each call uses up
     * one queued start, so reads must match taps in the order they happen.
     */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun cardsFillFromServicesOpenTheirScreensAndRefresh() {
        // setup() takes the activity through creation to a resumed, visible state, which is when
        // the cards begin loading.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The order of this list matters: cards[1] is today's reading and cards[4] is upcoming
        // events, and both are tapped by index below.
        val cards = listOf(R.id.verseOfDayCard, R.id.todaysReadingCard, R.id.recentServicesCard,
            R.id.missionaryCard, R.id.upcomingEventsCard).map { activity.findViewById<View>(it) }
        // A card becomes visible only once its content has arrived, so the test waits for all
        // five. The awaitUntil result is asserted, so a timeout fails the test here.
        assertTrue(awaitUntil { cards.all { it.visibility == View.VISIBLE } })

        // Verse of the day: "Book C:V-V" and its text; a tap opens the Bible there.
        val reference = activity.findViewById<TextView>(R.id.verseOfDayScripture).text.toString()
        // Group 1 is the book (non-digits), group 2 the chapter, group 3 the first verse and group
        // 4 an optional "-verse" end. For example, "John 3:16-17" gives a chapter of "3". The !!
        // fails the test if the text does not match at all.
        val match = Regex("""(\D+) (\d+):(\d+)(-\d+)?""").matchEntire(reference)!!
        assertTrue(activity.findViewById<TextView>(R.id.verseOfDayVerse).text.isNotBlank())
        activity.findViewById<View>(R.id.verseOfDayCardview).performClick()
        started().let {
            assertEquals(BibleActivity::class.java.name, it.component!!.className)
            assertEquals("KING_JAMES_BIBLE", it.getStringExtra(Constants.BIBLE))
            // Only the chapter is compared with the shown reference. The book is checked only to
            // be an index in 1..66, the number of books in that Bible.
            assertEquals(match.groupValues[2].toInt(), it.getIntExtra(Constants.BIBLE_CHAPTER, -1))
            assertTrue(it.getIntExtra(Constants.BIBLE_BOOK, -1) in 1..66)
        }

        // Today's reading: the summary; a tap opens the plan on that day.
        val summary = activity.findViewById<TextView>(R.id.todayReadingScripture).text.toString()
        // This pattern accepts one or more "Book N" parts separated by ", ", each with optional
        // '-', ':' and digits. For example, "Genesis 1-2, Matthew 1" matches. The summary is
        // passed as the assertion message, so it is shown on failure.
        assertTrue(summary, Regex("""\D+ \d+[-:\d]*(, \D+ \d+[-:\d]*)*""").matches(summary))
        cards[1].performClick()
        started().let {
            assertEquals(BibleReadingPlanActivity::class.java.name, it.component!!.className)
            assertEquals("THROUGH_THE_BIBLE_PLAN", it.getStringExtra(Constants.BIBLE_READING_PLAN))
            assertTrue(it.getIntExtra(Constants.BIBLE_READING_DAY, -1) >= 1)
        }

        // Recent services: the first 4 videos; a tap opens that video of the archive playlist.
        val videos = activity.findViewById<ViewPager>(R.id.recentServicesPager)
        assertEquals(4, videos.adapter!!.count)
        (videos.adapter!!.instantiateItem(videos, 2) as View).performClick()
        started().let {
            assertEquals(VideoActivity::class.java.name, it.component!!.className)
            assertEquals("PLarchive", it.getStringExtra(Constants.VIDEO_PLAYLIST_ID))
            assertEquals(2, it.getIntExtra(Constants.VIDEO_POSITION, -1))
        }

        // Missionary news: up to 4 articles; a tap opens the article screen at that article.
        val news = activity.findViewById<ViewPager>(R.id.missionaryNewsPager)
        // The feed may return fewer than four articles, so only the range is checked.
        assertTrue(news.adapter!!.count in 1..4)
        (news.adapter!!.instantiateItem(news, 1) as View).findViewById<View>(R.id.missionaryNewsCardView).performClick()
        started().let {
            assertEquals(ArticleDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra(Constants.ARTICLE_POSITION, -1))
        }

        // Upcoming events: the next 3; a tap opens the calendar.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.calendarCardRecyclerView).adapter!!.itemCount)
        // cards[4] is the upcoming-events card.
        cards[4].performClick()
        assertEquals(CalendarActivity::class.java.name, started().component!!.className)

        // Pull-to-refresh reloads the cards and the spinner stops; the services card, paged on before,
        // starts again at its first page with no previous arrow.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
        // The steps below change the screen before refreshing so that each effect of the refresh
        // can be seen. The pager is moved to page 2, the verse is blanked and the spinner is
        // turned on.
        val verse = activity.findViewById<TextView>(R.id.verseOfDayVerse)
        val pages = videos.adapter
        videos.currentItem = 2
        verse.text = ""
        refresh.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads
        // that field by reflection and calls onRefresh directly, as a finished swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Checking `!==` proves the pager was given a new adapter object rather than having its
        // old one updated.
        assertTrue(awaitUntil { verse.text.isNotEmpty() && !refresh.isRefreshing && videos.adapter !== pages })
        // With the pager back on its first page, the previous arrow is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recentVideoPreviousButton).visibility)
        assertFalse(activity.isFinishing)
    }

    /** An application whose show_bible_menu flag is off, as a build without the Bible would have it. */
    class NoBibleApp : android.app.Application() {
        /**
         * Wraps the real Resources using the same assets, metrics and configuration. It is lazy
         * because super.getResources() needs the base context, and that context is only attached
         * after the application object is constructed.
         */
        private val flags by lazy {
            val res = super.getResources()
            object : Resources(res.assets, res.displayMetrics, res.configuration) {
                // For show_bible_menu the `id !=` check is false, so the result is false without
                // asking res. Every other id returns the real value.
                override fun getBoolean(id: Int) = id != R.bool.show_bible_menu && res.getBoolean(id)
            }
        }

        /**
         * Code that reads resources through this application gets the wrapper above.
         */
        override fun getResources(): Resources = flags

        override fun onCreate() {
            super.onCreate()
            // Attaches Picasso's content provider to this application by hand, so the provider
            // runs with this context under the custom application.
            PicassoProvider().attachInfo(this, null)
        }
    }

    @Test
    @Config(application = NoBibleApp::class)
    fun aCardWhoseFlagIsOffIsSkipped() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The other four cards are awaited to show that loading has finished, so the verse card's
        // GONE is checked only after the screen has had its chance to show it.
        val shown = listOf(R.id.todaysReadingCard, R.id.recentServicesCard, R.id.missionaryCard, R.id.upcomingEventsCard)
        assertTrue(awaitUntil { shown.all { activity.findViewById<View>(it).visibility == View.VISIBLE } })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.verseOfDayCard).visibility)
    }
}
