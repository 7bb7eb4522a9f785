/*
 * Robolectric tests that Settings and the Bible screens share one stored choice of Bible and
 * reading plan, and that the list titles follow that choice and the app language. They also check
 * that the two notification switches schedule and cancel their unique work. Both works are cleared
 * from WorkManager before and after each test, and the app singletons are made anew, so each test
 * starts with nothing stored or scheduled.
 */
package church.statecollege.android.bible

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import church.statecollege.android.R
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.activities.BibleReadingSelectionActivity
import church.statecollege.android.activities.BibleSelectionActivity
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.activities.SettingsActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.fragments.BibleTabFragment
import church.statecollege.android.fragments.ReadingPlanTabFragment
import church.statecollege.android.fragments.SettingsFragment
import church.statecollege.android.models.BibleType
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * These pair by position with the verse and reading switches in the zip below; swapping them
     * would check each switch against the other's work.
     */
    private val works = listOf(Constants.VERSE_OF_DAY_NOTIFICATION_WORKER, Constants.READING_PLAN_NOTIFICATION_WORKER)
    // WorkManager's instance outlives each test's Application: start and end with nothing scheduled.
    private fun workManager() = WorkManager.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        resetAppSingletons()
        works.forEach { workManager().cancelUniqueWork(it).result.get() }
    }

    @After
    fun tearDown() = works.forEach { workManager().cancelAllWorkByTag(it).result.get() }

    private fun openSettings(): SettingsFragment = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        .supportFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment

    private fun SettingsFragment.titles() = listOf("pref_bible", "pref_reading_plan").map { findPreference<ListPreference>(it)!!.title.toString() }

    /**
     * A work counts as scheduled while any of its infos is in a state that isn't finished, so a
     * cancelled work reads as unscheduled.
     */
    private fun scheduled(name: String) = workManager().getWorkInfosForUniqueWork(name).get().any { !it.state.isFinished }

    @Test
    fun listsFollowTheChoiceAndSwitchesScheduleWork() {
        // The language is set before Settings opens, so its lists are built with Russian names.
        AppSettings.getInstance(RuntimeEnvironment.getApplication())!!.preferredLanguage = "ru"
        val settings = openSettings()
        // Russian names; with nothing stored, the Russian Bible and the through-the-Bible plan.
        assertEquals(listOf("Синодальный перевод", "Через всю Библию"), settings.titles())
        val bible = settings.findPreference<ListPreference>("pref_bible")!!
        assertEquals(listOf("Библия короля Якова", "Новая международная версия", "Синодальный перевод", "Украинская Библия"),
            bible.entries.map { it.toString() })
        assertEquals(11, settings.findPreference<ListPreference>("pref_reading_plan")!!.entries.size)

        // Setting the list's value stores the choice. The title changes at once, and a reading
        // plan screen opened afterwards shows the KJB short name.
        bible.value = "KING_JAMES_BIBLE"
        assertEquals("Библия короля Якова", settings.titles()[0])
        assertEquals("KJB", openReadingPlan().findViewById<TextView>(R.id.readingBibleName).text)

        for ((key, work) in listOf("pref_verse_notification", "pref_reading_notification").zip(works)) {
            val switch = settings.findPreference<SwitchPreference>(key)!!
            // Turning a switch on must schedule its work and turning it off must cancel it, for
            // each switch in turn.
            switch.isChecked = true
            assertTrue(scheduled(work))
            switch.isChecked = false
            assertTrue(!scheduled(work))
        }
    }

    private fun pickRow(selection: FragmentActivity, tab: Class<*>, row: Int) {
        // single requires exactly one fragment of the tab's class among those the pager has added.
        val fragment = selection.supportFragmentManager.fragments.single { tab.isInstance(it) }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // RecyclerView lays out rows lazily, so after scrolling the test waits for the row's
        // holder to exist before tapping it.
        list.scrollToPosition(row)
        assertTrue(awaitUntil { list.findViewHolderForAdapterPosition(row) != null })
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** Issue 5 item 1: what the selection screens store is what Settings and the other screens read. */
    @Test
    fun pickedBibleAndPlanReachSettingsAndScreens() {
        val bibleScreen = openBible("KING_JAMES_BIBLE", 1, 1)
        // Row 2 of the Bible tab is the Russian Synodal Version; the Russian Genesis 1:1 text
        // shows that the reader reloaded with the pick.
        bibleScreen.select(R.id.bibleSelector, BibleSelectionActivity::class.java, 0) { pickRow(it, BibleTabFragment::class.java, 2) }
        val verses = bibleScreen.findViewById<RecyclerView>(R.id.bibleRecyclerView)
        assertTrue(awaitUntil { verses.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.bibleVerseText)?.text == "В начале сотворил Бог небо и землю." })
        assertEquals("RSV", bibleScreen.text(R.id.bibleName))
        // The pick is stored as the preferred Bible, not only passed back to the screen.
        assertEquals(BibleType.RUSSIAN_SYNODAL_VERSION, AppSettings.getInstance(RuntimeEnvironment.getApplication())!!.preferredBible)

        val reading = openReadingPlan()
        // The reading plan screen, opened afresh, reads that stored Bible.
        assertEquals("RSV", reading.findViewById<TextView>(R.id.readingBibleName).text)
        // Row 6 of the Plan tab is the Proverbs plan.
        reading.select(R.id.planSelector, BibleReadingSelectionActivity::class.java, 0) { pickRow(it, ReadingPlanTabFragment::class.java, 6) }

        // No language is set in this test, and the titles come out in English.
        assertEquals(listOf("Russian Synodal Version", "Proverbs"), openSettings().titles())
        // Home's Today's Bible Reading card reads the stored plan (Proverbs' only reading).
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val todaysReading = home.get().findViewById<TextView>(R.id.todayReadingScripture)
        assertTrue(awaitUntil { todaysReading.text.toString() == "Proverbs 3:1-6" })
        home.pause().stop().destroy() // its other cards' late answers then reach no screen
    }
}
