/*
 * Robolectric tests of the toolbar and its menu on the About, Main and Settings screens. The first
 * test checks that the About title shows and that the church photo loads. The second clicks each
 * About menu item and reads the Intent it starts. It then switches language twice, checking that
 * the activity is recreated with translated texts and a different privacy-policy link, and closes
 * the screen with the home button. Home's title must follow the same switch, and the Settings
 * screen must hide all four items. Each click idles the main looper, so work the click posted,
 * such as recreating the activity, has run before anything is read.
 */
package church.statecollege.android.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import church.statecollege.android.R
import church.statecollege.android.activities.AboutUsActivity
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.activities.SettingsActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ToolbarMenuTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun aboutUsShowsTheChurchPhotoUnderItsTitle() {
        // The expected title is the English one.
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("About us", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val image = activity.findViewById<ImageView>(R.id.mainChurchImage)
        // The photo appears asynchronously, so the test waits for a bitmap and then compares its
        // pixels with a fresh decode of church_photo using sameAs.
        assertTrue(awaitUntil { image.drawable is BitmapDrawable })
        assertTrue((image.drawable as BitmapDrawable).bitmap
            .sameAs(BitmapFactory.decodeResource(activity.resources, R.drawable.church_photo)))
    }

    @Test
    fun menuOpensSettingsPrivacyAndShareAndSwitchesLanguage() {
        val controller = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        val activity = controller.get()
        // Clicks the item on the controller's current activity, runs posted main-thread work, then
        // returns the next Intent that activity started, or null if it started none. `on.get()` is
        // read on each call because a language switch replaces the controller's activity.
        fun click(id: Int, on: ActivityController<*> = controller): Intent? {
            shadowOf(on.get()).clickMenuItem(id)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(on.get()).nextStartedActivity
        }
        // Reads from controller.get() each time for the same reason: after a switch, the old
        // activity object is stale.
        fun title(id: Int) = controller.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(id).title.toString()

        assertEquals(SettingsActivity::class.java.name, click(R.id.action_settings)!!.component!!.className)
        // The privacy policy opens as an Intent whose data is the link.
        assertEquals("https://www.iubenda.com/privacy-policy/20559887", click(R.id.action_privacy_policy)!!.dataString)
        // Share wraps a text Intent in a chooser, so the shared link is read from the inner
        // Intent's EXTRA_TEXT.
        click(R.id.action_share)!!.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals("https://www.parish.example/about",
                it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }

        assertEquals("Switch to Russian", title(R.id.action_switch_language))
        // Switching stores the language in AppSettings and recreates the screen. The controller
        // then holds a different activity object, which shows Russian texts.
        click(R.id.action_switch_language)
        assertEquals("ru", AppSettings.getInstance(activity)!!.preferredLanguage)
        assertNotSame(activity, controller.get())
        assertEquals("О нас", controller.get().findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Перейти на английский", title(R.id.action_switch_language))
        // The privacy link depends on the language: in Russian it differs from the English one.
        assertEquals("https://www.iubenda.com/privacy-policy/28440017", click(R.id.action_privacy_policy)!!.dataString)
        // The second switch returns to English.
        click(R.id.action_switch_language)
        assertEquals("About us", controller.get().findViewById<Toolbar>(R.id.toolbar).title)

        // The home (up) button finishes the activity.
        click(android.R.id.home)
        assertTrue(controller.get().isFinishing)

        // Home's title follows the switch too.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun homeTitle() = home.get().findViewById<Toolbar>(R.id.toolbar).title
        assertEquals("State College Church", homeTitle())
        for (expected in listOf("Церковь Стейт-Колледжа", "State College Church")) {
            click(R.id.action_switch_language, home)
            assertEquals(expected, homeTitle())
        }

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val menu = settings.findViewById<Toolbar>(R.id.toolbar).menu
        // Settings keeps the toolbar menu but hides all four of these items.
        for (id in listOf(R.id.action_settings, R.id.action_privacy_policy, R.id.action_switch_language, R.id.action_share)) {
            assertFalse(menu.findItem(id).isVisible)
        }
    }
}
