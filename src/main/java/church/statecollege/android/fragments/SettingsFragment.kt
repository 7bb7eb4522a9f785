/*
 * Builds the settings screen from the preferences XML and fills the Bible and reading-plan lists
 * from UtilsHelper data, so each list's title shows the name of the chosen item. The fragment is
 * also the listener for its own SharedPreferences: it registers in onCreatePreferences and
 * unregisters in onDestroy. When a value changes, onSharedPreferenceChanged either re-titles a
 * list or passes a switch state to enableDisableNotification. That method starts or cancels
 * WorkManager jobs under a unique worker name, so enabling and disabling one notification must use
 * the same Constants name.
 */
package church.statecollege.android.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import church.statecollege.android.R
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.workers.NotificationType
import church.statecollege.android.workers.ReadingPlanNotificationWorker
import church.statecollege.android.workers.VerseOfDayNotificationWorker

import java.util.concurrent.TimeUnit

/**
 * Reacts to preference edits made on this screen and turns the notification switches into
 * scheduled background work.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys are matched against resource strings, and an unknown key falls into the empty branch.
     * Stored list values go through the enum valueOf, which throws IllegalArgumentException if the
     * stored string is not a constant name.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The Bible fallback is worked out on every change because it depends on the current
        // language setting.
        val defaultBible = getDefaultBible()
        val readingPlanDefault = BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN

        when {
            key == resources.getString(R.string.pref_bible) -> {
                val newValue = sharedPreferences?.getString(resources.getString(R.string.pref_bible), defaultBible.toString())

                newValue?.let { value ->
                    val bibleName = getBibleName(BibleType.valueOf(value))
                    // This assumes the key belongs to a preference in the loaded XML; if it does
                    // not, the !! throws NullPointerException.
                    val preference: Preference = findPreference(key!!)!!
                    preference.title = bibleName
                }
            }

            key == resources.getString(R.string.pref_reading_plan) -> {
                val newValue = sharedPreferences?.getString(resources.getString(R.string.pref_reading_plan), readingPlanDefault.toString())

                newValue?.let { value ->
                    val preference: Preference = findPreference(key!!)!!
                    preference.title = getReadingPlanName(BibleReadingPlanType.valueOf(value))
                }
            }

            key == resources.getString(R.string.pref_reading_notification) -> {
                // A missing value, or a null SharedPreferences, counts as off, and off cancels the
                // worker.
                val newValue = sharedPreferences?.getBoolean(resources.getString(R.string.pref_reading_notification),false) ?: false
                enableDisableNotification(NotificationType.BIBLE_READING_PLAN, newValue)
            }

            key == resources.getString(R.string.pref_verse_notification) -> {
                val newValue = sharedPreferences?.getBoolean(resources.getString(R.string.pref_verse_notification),false) ?: false
                enableDisableNotification(NotificationType.VERSE_OF_DAY, newValue)
            }

            else -> {}
        }
    }

    /**
     * Maps each notification type to its worker class and unique work name. Enabling replaces any
     * schedule under that name and disabling cancels it.
     */
    private fun enableDisableNotification(type: NotificationType, isEnabled: Boolean) {
        Log.e("SettingsLog","enableDisableNotification type $type | $isEnabled")
        when (type) {
            NotificationType.BIBLE_READING_PLAN -> {
                val workerId = Constants.READING_PLAN_NOTIFICATION_WORKER
                if (isEnabled) {
                    enablePeriodicWork(ReadingPlanNotificationWorker::class.java, workerId)
                } else {
                    disablePeriodicWork(workerId)
                }
            }
            NotificationType.VERSE_OF_DAY -> {
                val workerId = Constants.VERSE_OF_DAY_NOTIFICATION_WORKER
                if (isEnabled) {
                    enablePeriodicWork(VerseOfDayNotificationWorker::class.java, workerId)
                } else {
                    disablePeriodicWork(workerId)
                }
            }
            else -> {}
        }
    }

    /**
     * A one-time request with zero delay, tagged with the worker name. It is enqueued without a
     * unique name, so each enable adds another immediate run.
     */
    private fun sendImmediateWorkRequest(clazz: Class<out ListenableWorker>, worker: String) {
        val normalNotificationWork = OneTimeWorkRequest.Builder(clazz)
                .setInitialDelay(0, TimeUnit.MILLISECONDS)
                .addTag(worker)
                .build()
        WorkManager.getInstance().enqueue(normalNotificationWork)
    }

    /**
     * The periodic request repeats every 1 hour with a 30-minute flex window, so a run can happen
     * in the last 30 minutes of each hour, and only while a network is connected. The immediate
     * request has no network constraint.
     */
    private fun enablePeriodicWork(clazz: Class<out ListenableWorker>, worker: String) {
        // REPLACE cancels an existing schedule with the same unique name and starts a new one, so
        // turning a switch on twice leaves one periodic job.
        val existingWorkPolicy = ExistingPeriodicWorkPolicy.REPLACE
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val normalNotificationWork = PeriodicWorkRequest.Builder(
            clazz,
            1L,
            TimeUnit.HOURS,
            30L,
            TimeUnit.MINUTES
        )
            .addTag(worker)
            .setConstraints(constraints)
            .build()
        // Run once right away, then on the periodic schedule
        sendImmediateWorkRequest(clazz, worker)

        WorkManager.getInstance().enqueueUniquePeriodicWork(worker, existingWorkPolicy, normalNotificationWork)
    }

    private fun disablePeriodicWork(worker: String) {
        // Cancels by unique name only, which covers the periodic job; the one-time request from
        // sendImmediateWorkRequest carries only a tag.
        WorkManager.getInstance().cancelUniqueWork(worker)
    }

    /**
     * Returns the Russian Synodal version when AppSettings reports "ru" or "rus". For any other
     * language, with no context, or with null settings, it returns the King James Bible.
     */
    private fun getDefaultBible(): BibleType {
        var bibleType = BibleType.KING_JAMES_BIBLE
        context?.let {
            val setting = AppSettings.getInstance(it)
            when (setting?.preferredLanguage) {
                "ru", "rus" -> {
                    bibleType = BibleType.RUSSIAN_SYNODAL_VERSION
                }
                else -> {
                    bibleType = BibleType.KING_JAMES_BIBLE
                }
            }
        }
        return bibleType
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // Registration comes after the XML is loaded so changes can be matched to existing
        // preferences; onDestroy removes it.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        // Setup runs with the application context; without a context the lists stay as the XML
        // defines them.
        context?.let { context ->
            context.applicationContext?.let { appContext ->
                makeReadingPreference(appContext)
                makeBiblePreference(appContext)
                makeVerseNotificationPreference(appContext)
                makeReadingNotificationPreference(appContext)
            }
        }
    }

    /**
     * Fills the Bible ListPreference and sets its title from the stored choice, falling back to
     * the language-based default.
     */
    private fun makeBiblePreference(appContext: Context) {
        val defaultBible = getDefaultBible()
        val bibleData = UtilsHelper.getBibleList(appContext)
        val bibleListPreference = findPreference<ListPreference>(resources.getString(R.string.pref_bible))
        val bibleNamesData = ArrayList<String>()
        val bibleNamesDisplayData = ArrayList<String>()
        // Bibles with a null name are skipped entirely, so value and display entries stay aligned
        // by index.
        bibleData.forEach { bible ->
            bible.bibleName?.let {
                // The alias string is what gets stored, and it is later read back through
                // BibleType.valueOf.
                bibleNamesData.add(bible.alias.toString())
                bibleNamesDisplayData.add(it)
            }
        }
        // entryValues and entries must have the same length and order; ListPreference pairs them
        // by index.
        bibleListPreference?.entryValues = bibleNamesData.toTypedArray()
        bibleListPreference?.entries = bibleNamesDisplayData.toTypedArray()
        bibleListPreference?.setSummary(UtilsHelper.getLocalizedString(appContext, R.string.preffered_bible_desc))

        val sharedPreferences = preferenceManager.sharedPreferences
        // A stored alias that has no matching Bible gives an empty title, because getBibleName
        // returns "".
        sharedPreferences?.getString(resources.getString(R.string.pref_bible), defaultBible.toString())?.let { preference ->
            bibleListPreference?.title = getBibleName(BibleType.valueOf(preference))
        }
    }

    private fun makeReadingNotificationPreference(appContext: Context) {
        val readingNotificationPreference = findPreference<SwitchPreference>(resources.getString(R.string.pref_reading_notification))
        readingNotificationPreference?.title = UtilsHelper.getLocalizedString(appContext, R.string.preference_reading_title)
        readingNotificationPreference?.summary = UtilsHelper.getLocalizedString(appContext, R.string.preference_reading_desc)
    }

    private fun makeVerseNotificationPreference(appContext: Context) {
        val verseNotificationPreference = findPreference<SwitchPreference>(resources.getString(R.string.pref_verse_notification))
        verseNotificationPreference?.title = UtilsHelper.getLocalizedString(appContext, R.string.preference_verse_title)
        verseNotificationPreference?.summary = UtilsHelper.getLocalizedString(appContext, R.string.preference_verse_desc)
    }

    /**
     * Works like makeBiblePreference for reading plans, but adds every plan with no null filter.
     * The plan type string is the stored value.
     */
    private fun makeReadingPreference(appContext: Context) {
        val readingPlanDefault = BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN
        val readingPlanData = UtilsHelper.getReadingPlanList(appContext)
        val readingPlanPreference = findPreference<ListPreference>(resources.getString(R.string.pref_reading_plan))
        val planNamesData = ArrayList<String>()
        val planNamesDisplayData = ArrayList<String>()
        readingPlanData.forEach { plan ->
            planNamesData.add(plan.readingPlanType.toString())
            planNamesDisplayData.add(plan.name)
        }
        readingPlanPreference?.entryValues = planNamesData.toTypedArray()
        readingPlanPreference?.entries = planNamesDisplayData.toTypedArray()
        readingPlanPreference?.setSummary(UtilsHelper.getLocalizedString(appContext, R.string.preffered_reading_plan_desc))

        val sharedPreferences = preferenceManager.sharedPreferences
        sharedPreferences?.getString(resources.getString(R.string.pref_reading_plan), readingPlanDefault.toString())?.let { preference ->
            readingPlanPreference?.title = getReadingPlanName(BibleReadingPlanType.valueOf(preference))
        }
    }

    override fun onDestroy() {
        // Unregistering keeps a destroyed fragment from reacting to later preference edits.
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    /**
     * Searches the reading-plan list for the given type and returns its name. It returns "" when
     * there is no match or no context, and reloads the list on every call.
     */
    private fun getReadingPlanName(bibleReadingPlanType: BibleReadingPlanType): String {
        context?.let {
            val readingPlanData = UtilsHelper.getReadingPlanList(it)
            readingPlanData.forEach { plan ->
                if (plan.readingPlanType == bibleReadingPlanType) {
                    return plan.name
                }
            }
        }
        return ""
    }

    /**
     * Same search over Bibles: entries with a null alias are skipped, and a match with a null name
     * gives "".
     */
    private fun getBibleName(type: BibleType): String {
        context?.let {
            val bibleData = UtilsHelper.getBibleList(it)
            bibleData.forEach { bible ->
                bible.alias?.let { bibleAlias ->
                    if (bibleAlias == type) {
                        return bible.bibleName ?: ""
                    }
                }
            }
        }
        return ""
    }
}
