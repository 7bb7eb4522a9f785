/*
 * Persists user preferences in the default SharedPreferences: language, preferred Bible and
 * reading plan, and the last verse and reading notification dates. A single instance comes from
 * getInstance, and its init fills the shared preferences and editor held in the companion, which
 * every getter and setter then uses. Defaults are chained: the language defaults from the device
 * locale, and the default Bible follows the stored language. Every setter writes through
 * setEditPreferenceString with commit set, so each save is committed immediately.
 */
package church.statecollege.android.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import church.statecollege.android.R
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType

import java.text.ParseException
import java.util.Date
import java.util.Locale

class AppSettings private constructor(val appContext: Context) {

    private val APP_PREFERED_BIBLE = "APP_PREFERED_BIBLE"
    private val APP_PREFERED_READING_PLAN = "APP_PREFERED_READING_PLAN"
    private val APP_PREFERED_LANGUAGE = "APP_PREFERED_LANGUAGE"
    private val APP_LAST_VERSE_NOTIFICATION_DATE = "APP_LAST_VERSE_NOTIFICATION_DATE"
    private val APP_LAST_READING_NOTIFICATION_DATE = "APP_LAST_READING_NOTIFICATION_DATE"

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        editor = sharedPreferences.edit()
    }

    var preferredLanguage: String
        get() {
            // Example: a device locale of "de" gives "en", and "ru" gives "ru". A stored value
            // takes precedence whenever one exists.
            val defValue = when (Locale.getDefault().language) {
                "ru", "rus" -> "ru"
                else -> "en"
            }
            return sharedPreferences.getString(APP_PREFERED_LANGUAGE, defValue)
        }
        set(language) {
            setEditPreferenceString(APP_PREFERED_LANGUAGE, language, true)
        }

    var preferredBible: BibleType
        get() {
            // The key comes from a string resource, not from the constants above. valueOf throws
            // IllegalArgumentException if the stored text is not a BibleType constant name.
            val bibleType = sharedPreferences.getString(appContext.resources.getString(R.string.pref_bible), defaultBible.toString())
            return BibleType.valueOf(bibleType!!)
        }
        set(bibleType) {
            setEditPreferenceString(appContext.resources.getString(R.string.pref_bible), bibleType.toString(), true)
        }

    private val defaultBible: BibleType
        get() {
            // Example: with stored language "ru" and no stored Bible, preferredBible returns
            // RUSSIAN_SYNODAL_VERSION.
            return when (preferredLanguage) {
                "ru" -> BibleType.RUSSIAN_SYNODAL_VERSION
                else -> BibleType.KING_JAMES_BIBLE
            }
        }


    private val defaultReadingPlan: BibleReadingPlanType
        get() {
            return BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN
        }


    var preferredReadingPlan: BibleReadingPlanType
        get() {
            val readingPlan = sharedPreferences.getString(appContext.resources.getString(R.string.pref_reading_plan), defaultReadingPlan.toString())
            // The same valueOf rule applies here: stored text must name a BibleReadingPlanType
            // constant, or an IllegalArgumentException is thrown.
            return BibleReadingPlanType.valueOf(readingPlan!!)
        }
        set(readingPlan) {
            setEditPreferenceString(appContext.resources.getString(R.string.pref_reading_plan), readingPlan.toString(), true)
        }

    var lastVerseNotificationDate: Date
        @Throws(ParseException::class)
        get() {

            // When no date is stored, a fixed default string is parsed instead. Parsing can raise
            // the ParseException declared above.
            return UtilsHelper.stringToDate(sharedPreferences.getString(APP_LAST_VERSE_NOTIFICATION_DATE, "2019-01-01"))
        }
        set(date) {
            setEditPreferenceString(APP_LAST_VERSE_NOTIFICATION_DATE, UtilsHelper.dateToString(date), true)
        }

    var lastReadingNotificationDate: Date
        @Throws(ParseException::class)
        get() {
            return UtilsHelper.stringToDate(sharedPreferences.getString(APP_LAST_READING_NOTIFICATION_DATE, "2019-01-01"))
        }
        set(date) {
            setEditPreferenceString(APP_LAST_READING_NOTIFICATION_DATE, UtilsHelper.dateToString(date), true)
        }


    /**
     * Puts the value on the shared editor and commits it only when commit is true. With false, the
     * change stays pending on the editor.
     */
    private fun setEditPreferenceString(fileKey: String, fileValue: String, commit: Boolean) {
        editor.putString(fileKey, fileValue)
        if (commit) {
            editor.commit()
        }
    }

    companion object {

        @Volatile
        private var appSettings: AppSettings? = null
        /**
         * Both are assigned in init, so they are only usable after the first getInstance has built
         * an instance.
         */
        private lateinit var editor: SharedPreferences.Editor
        private lateinit var sharedPreferences: SharedPreferences

        fun getInstance(appContext: Context): AppSettings? {

            if (appSettings == null) {
                synchronized(AppSettings::class.java) {
                    if (appSettings == null) {
                        appSettings = AppSettings(appContext)
                    }
                }
            }
            return appSettings
        }

    }
}
