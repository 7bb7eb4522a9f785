/*
 * Robolectric test of the home screen's navigation drawer in Russian. It checks the menu titles,
 * the screen each item starts, the extras the Bible and reading plan items carry, and the contact
 * and donate intents. It also checks that Back closes the open drawer before it finishes the
 * activity. MainActivity is opened once and driven through performIdentifierAction, and each
 * started intent is read from the activity's shadow.
 */
package church.statecollege.android.home

import android.content.Intent
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import church.statecollege.android.R
import church.statecollege.android.activities.AboutUsActivity
import church.statecollege.android.activities.ArticlesActivity
import church.statecollege.android.activities.AudioActivity
import church.statecollege.android.activities.BibleActivity
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.activities.CalendarActivity
import church.statecollege.android.activities.LiveActivity
import church.statecollege.android.activities.MagazineActivity
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.activities.MapsActivity
import church.statecollege.android.activities.RadioActivity
import church.statecollege.android.activities.VideoActivity
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import java.time.Duration
import com.google.android.material.navigation.NavigationView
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

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun drawerShowsLocalizedItemsThatOpenTheirScreensAndBackClosesItFirst() {
        // This is set before MainActivity is built, so the menu titles are made in Russian.
        AppSettings.getInstance(RuntimeEnvironment.getApplication())!!.preferredLanguage = "ru"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals("Прямой эфир", menu.findItem(R.id.nav_live).title)
        assertEquals("Пожертвовать", menu.findItem(R.id.nav_donate).title)

        val screens = mapOf(R.id.nav_live to LiveActivity::class, R.id.nav_audio_archive to AudioActivity::class,
            R.id.nav_video_archive to VideoActivity::class, R.id.nav_radio to RadioActivity::class,
            R.id.nav_bible to BibleActivity::class, R.id.nav_bible_reading_plan to BibleReadingPlanActivity::class,
            R.id.nav_about_us to AboutUsActivity::class, R.id.nav_calendar to CalendarActivity::class,
            R.id.nav_map to MapsActivity::class, R.id.nav_articles to ArticlesActivity::class,
            R.id.nav_magazine_pearl to MagazineActivity::class)
        // nextStartedActivity takes the intent off Robolectric's queue, so each item is checked
        // against the intent it started itself, not an earlier one.
        val opened = screens.mapValues { (id, screen) ->
            assertTrue(menu.findItem(id).isVisible)
            menu.performIdentifierAction(id, 0)
            shadowOf(activity).nextStartedActivity.also { assertEquals(screen.java.name, it.component!!.className) }
        }
        opened.getValue(R.id.nav_bible).let {
            // With nothing stored and Russian chosen, the Bible item opens the Russian Synodal
            // Version at book 1, chapter 1.
            assertEquals("RUSSIAN_SYNODAL_VERSION", it.getStringExtra(Constants.BIBLE))
            assertEquals(1, it.getIntExtra(Constants.BIBLE_BOOK, 0))
            assertEquals(1, it.getIntExtra(Constants.BIBLE_CHAPTER, 0))
        }
        // The plan item falls back to the through-the-Bible plan.
        assertEquals("THROUGH_THE_BIBLE_PLAN", opened.getValue(R.id.nav_bible_reading_plan).getStringExtra(Constants.BIBLE_READING_PLAN))

        menu.performIdentifierAction(R.id.nav_contact_us, 0)
        shadowOf(activity).nextStartedActivity.let {
            // Contact us wraps a mailto intent in a chooser, so the mail link is the wrapped
            // intent's data.
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals("mailto:info@parish.example",
                it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        }
        menu.performIdentifierAction(R.id.nav_donate, 0)
        shadowOf(activity).nextStartedActivity.let {
            // Donate opens its page as a plain view intent.
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://donate.example/parish", it.dataString)
        }

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer is opened without animation, so it counts as open at once.
        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.onBackPressed()
        repeat(50) { // the drawer slides shut as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // computeScroll advances the drawer's settling one step per frame; 50 frames of 20 ms
            // give it a second to close.
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first Back only closed the drawer; the second, with the drawer shut, finishes the
        // activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
