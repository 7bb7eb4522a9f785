/*
 * Supplies stateless helpers shared across the app: it builds sermon image and audio URIs under
 * the church domain string, loads strings through resources re-localized to the API language,
 * lists the supported Bibles and reading plans, formats reading-passage summaries and dates, and
 * posts push notifications. Most text goes through getLocalizedResources, which reads the language
 * from the AppHelper singleton, so those results follow that setting rather than the device
 * locale. makeNotification creates its channel first, then a group summary, then the single
 * notification in the same group. Every member sits in the companion object, so callers use them
 * without an instance.
 */
package church.statecollege.android.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

import church.statecollege.android.R
import church.statecollege.android.models.BibleReadingPlanModel
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Bible
import church.statecollege.android.models.biblereading.ReadingDetails
import church.statecollege.android.models.sermons.Sermon
import church.statecollege.android.workers.NotificationType

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * Holds no instance members; everything lives in the companion object.
 */
class UtilsHelper {
    companion object {

        /**
         * Picks the first non-empty image path in the order sermon picture, series avatar, speaker
         * picture, and joins it to the domain with a slash; a null sermon or three empty paths
         * give the fixed fallback icon path. For example, a sermon with no picture but a series
         * avatar of img/s.png yields the domain followed by /img/s.png.
         */
        fun getSermonThumbnail(sermon: Sermon?): Uri {
            val sermonPic = sermon?.picture ?: ""
            val seriesPic = sermon?.series?.avatar ?: ""
            val speakerPic = sermon?.speaker?.pic ?: ""
            // When AppHelper has no instance the host is empty, so the returned URI starts with a
            // bare slash.
            val host = AppHelper.getInstance()?.applicationContext?.resources?.getString(R.string.church_domain) ?: ""
            return when {
                !TextUtils.isEmpty(sermonPic) -> {
                    Uri.parse("$host/$sermonPic")
                }
                !TextUtils.isEmpty(seriesPic) -> {
                    Uri.parse("$host/$seriesPic")
                }
                !TextUtils.isEmpty(speakerPic) -> {
                    Uri.parse("$host/$speakerPic")
                }
                else -> {
                    Uri.parse("$host/images/apple_114.png")
                }
            }
        }

        /**
         * Joins the domain and the sermon's audio file path with a slash; for an audio path of
         * /a/x.mp3 the joined text holds two slashes after the host, and the replace below turns
         * them back into one.
         */
        fun getFullyQualifiedSermonUrl(sermon: Sermon?): Uri {
            val host = AppHelper.getInstance()?.applicationContext?.resources?.getString(R.string.church_domain) ?: ""
            val url = "$host/${sermon?.audiofile}"
            // Collapse a doubled slash when the audio path already starts with one
            return Uri.parse(url.replace("$host//","$host/"))
        }

        /**
         * Looks up the string resource named bible_book_ followed by the position in this app's
         * package, so position 3 reads bible_book_3 in the API language. A position with no such
         * resource makes getIdentifier return 0, the lookup then throws, and the catch turns that
         * into an empty string.
         */
        fun getBibleStringResource(context: Context, position: Int): String {
            return try {
                val resources = getLocalizedResources(context)
                val id = resources.getIdentifier(BIBLE_BOOK_CONSTANT + position, "string", context.packageName)
                getLocalizedString(context, id)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * On API 24 and later uses compact mode, which separates block elements with single line
         * breaks; older versions fall back to the deprecated one-argument form.
         */
        fun getHtmlText(text: String?): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text)
            }
        }

        /**
         * Copies the current configuration before setting the locale so the context's own
         * configuration stays unchanged, then builds a configuration context whose resources
         * resolve strings in the API language, defaulting to en when AppHelper or its language is
         * null. A fresh context is created on every call.
         */
        fun getLocalizedResources(context: Context): Resources {
            val apiLanguage = AppHelper.getInstance(context.applicationContext)?.apiLanguage ?: "en"
            val locale = Locale(apiLanguage)
            val conf = context.resources.configuration
            val localConf = Configuration(conf)
            localConf.setLocale(locale)
            return context.createConfigurationContext(localConf).resources
        }

        /**
         * Each call builds fresh localized resources through getLocalizedResources, so repeated
         * lookups in a loop repeat that work.
         */
        fun getLocalizedString(context: Context, @StringRes value: Int): String {
            return getLocalizedResources(context).getString(value) ?: ""
        }

        /**
         * Returns a new mutable list in fixed order: King James, NIV, Russian Synodal, Ukrainian,
         * each paired with its name in the API language. An index into this list depends on that
         * order.
         */
        fun getBibleList(applicationContext: Context): MutableList<Bible> {
            val bibleList = mutableListOf<Bible>()

            bibleList.add(
                Bible(
                    BibleType.KING_JAMES_BIBLE,
                    getLocalizedString(applicationContext, R.string.kjb)
                )
            )

            bibleList.add(
                Bible(
                    BibleType.NEW_INTERNATIONAL_VERSION,
                    getLocalizedString(applicationContext, R.string.niv)
                )
            )

            bibleList.add(
                Bible(
                    BibleType.RUSSIAN_SYNODAL_VERSION,
                    getLocalizedString(applicationContext, R.string.rsv)
                )
            )

            bibleList.add(
                Bible(
                    BibleType.UKRAINIAN_BIBLE,
                    getLocalizedString(applicationContext, R.string.ukr)
                )
            )

            return bibleList
        }

        /**
         * Builds one reference per entry, joined by comma and space, with the book name from
         * getBibleStringResource. Missing fields default to book 1, chapter 1 and verse 0, and a
         * verse of 0 is left out. Traced: chapter 3 verses 5 to 10 gives Name 3:5-10; chapter 3
         * verse 5 to chapter 4 verse 2 gives Name 3:5-4:2; chapters 1 to 2 without verses give
         * Name 1-2. A null or empty list yields an empty string.
         */
        fun makeReadingPlanSummaryText(applicationContext: Context, readingDetailsList: List<ReadingDetails>?): String {
            var result = ""

            readingDetailsList?.forEach {
                val bookId = it.book_id?.toInt() ?: 1
                val beginChapter = it.begin_chapter?.toInt() ?: 1
                val endChapter = it.end_chapter?.toInt() ?: 1
                val beginVerse = it.begin_verse?.toInt() ?: 0
                val endVerse = it.end_verse?.toInt() ?: 0
                result += getBibleStringResource(applicationContext, bookId) + " " + beginChapter
                if (beginVerse != 0) {
                    result += ":$beginVerse"
                }
                // An end chapter of 0 or equal to the begin chapter adds no chapter range.
                if (endChapter != 0 && endChapter != beginChapter) {
                    result += "-$endChapter"
                }
                if (endVerse != 0) {
                    // Within one chapter (an end chapter of 0 or the begin chapter) the end verse
                    // follows a dash. Across chapters it follows the end chapter after a colon.
                    val separator = if (endChapter == beginChapter || endChapter == 0) "-" else ":"
                    result += "$separator$endVerse"
                }
                result += ", "
            }

            // Drop the trailing comma left after the last entry
            return result.trim().dropLast(1)
        }

        /**
         * Returns a new list of eleven reading plans, each with its localized name and a count
         * stored in the model; getReadingPlanPos derives positions from this order, so inserting
         * or moving an entry shifts those positions.
         */
        fun getReadingPlanList(applicationContext: Context): MutableList<BibleReadingPlanModel> {
            val readingPlanList = mutableListOf<BibleReadingPlanModel>()

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.CHRONOLOGICAL_PLAN,
                    getLocalizedString(applicationContext, R.string.c61),
                    61)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.BIOGRAPHICAL_PLAN,
                    getLocalizedString(applicationContext, R.string.bio121),
                    121)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.COMPREHENSIVE_PLAN,
                    getLocalizedString(applicationContext, R.string.nt365),
                    365)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.NEW_TESTAMENT_PLAN,
                    getLocalizedString(applicationContext, R.string.nt83),
                    83)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.OLD_TESTAMENT_PLAN,
                    getLocalizedString(applicationContext, R.string.ot282),
                    282)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.OLD_NEW_TESTAMENT_PLAN,
                    getLocalizedString(applicationContext, R.string.otnt365),
                    365)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.PROVERBS_PLAN,
                    getLocalizedString(applicationContext, R.string.prov31),
                    31)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.SYC_PLAN,
                    getLocalizedString(applicationContext, R.string.SYC15),
                    365)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.SURVEY_PLAN,
                    getLocalizedString(applicationContext, R.string.s61),
                    61)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN,
                    getLocalizedString(applicationContext, R.string.ttb),
                    365)
            )

            readingPlanList.add(BibleReadingPlanModel(
                    BibleReadingPlanType.ZEFANIA_PLAN,
                    getLocalizedString(applicationContext, R.string.zef),
                    365)
            )

            return readingPlanList
        }

        /**
         * Rebuilds the full plan list, including its string lookups, and returns the index of the
         * entry with the given type, for example 0 for the chronological plan and 10 for the
         * Zefania plan. A type not in the list falls back to 0, the same as the chronological
         * plan.
         */
        fun getReadingPlanPos(applicatonContext: Context, readingPlan: BibleReadingPlanType): Int {
            val readingPlanList = getReadingPlanList(applicatonContext)
            readingPlanList.forEach {
                if (it.readingPlanType == readingPlan) {
                    return readingPlanList.lastIndexOf(it)
                }
            }
            return 0
        }

        /**
         * Formats with the yyyy-MM-dd pattern in the default locale and time zone; a new formatter
         * per call means no SimpleDateFormat instance is shared between threads.
         */
        fun dateToString(date: Date): String {
            return SimpleDateFormat(datePattern).format(date)
        }

        /**
         * Parses text in the same pattern as dateToString and throws ParseException when the start
         * of the text does not match it.
         */
        @Throws(ParseException::class)
        fun stringToDate(value: String): Date {
            return SimpleDateFormat(datePattern).parse(value)
        }

        // True when the two dates fall on different days of the year
        fun compareDates(first: Date, second: Date): Boolean {
            val oldCal = Calendar.getInstance()
            oldCal.time = first
            val oldDay = oldCal.get(Calendar.DAY_OF_YEAR)
            val newCal = Calendar.getInstance()
            newCal.time = second
            val newDay = newCal.get(Calendar.DAY_OF_YEAR)
            return (oldDay != newDay)
        }

        /**
         * Posts one push in three steps: ensures the channel exists on API 26 and later, refreshes
         * the group summary on API 24 and later, then posts the notification itself into the same
         * group so the system can bundle it under that summary. The priority argument sets the
         * per-notification priority, which takes effect on versions before API 26 where channels
         * do not exist.
         */
        fun makeNotification(
            appContext: Context,
            pendingIntent: PendingIntent,
            notificationType: NotificationType,
            subText: String,
            title: String,
            body: String,
            priority: Int
        ) {
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Decoded once and used as the large icon of both the summary and the single
            // notification.
            val largeIconBitmap = BitmapFactory.decodeResource(appContext.resources, R.drawable.church_logo_cross)
            val channelId = Constants.FIREBASE_MESSAGING_CHANNEL_ID

            // Creating a channel that already exists does not add a second one, so this runs on
            // every call, before the summary is posted to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel(
                        Constants.FIREBASE_MESSAGING_CHANNEL_ID,
                        appContext.resources.getString(R.string.push_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(channel)
            }

            // Group summary notification that bundles the individual pushes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val summaryNotification =
                        NotificationCompat.Builder(appContext)
                                .setGroup(Constants.FIREBASE_PUSH_GROUP)
                                .setGroupSummary(true)
                                .setAutoCancel(true)
                                .setSmallIcon(R.mipmap.ic_launcher_square)
                                .setLargeIcon(largeIconBitmap)
                                .setContentTitle("SCRBChurch")
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setSubText(subText)
                                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    summaryNotification.setChannelId(channelId)
                }

                // The summary always uses id 0, so each call replaces the earlier summary rather
                // than adding a new one.
                notificationManager.notify(0, summaryNotification.build())
            }

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder =
                NotificationCompat.Builder(appContext, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher_square)
                    .setLargeIcon(largeIconBitmap)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(priority)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(NotificationCompat.BigTextStyle())
                    .setContentIntent(pendingIntent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                notificationBuilder.setGroup(Constants.FIREBASE_PUSH_GROUP)
            }

            // Each notification gets an id from 0 to 999 so that separate pushes usually appear
            // side by side instead of replacing each other.
            notificationManager.notify(Random().nextInt(1000), notificationBuilder.build())
        }

        /**
         * Prefix of the per-book string resource names read by getBibleStringResource.
         */
        private val BIBLE_BOOK_CONSTANT = "bible_book_"
        /**
         * Shared pattern for dateToString and stringToDate; the two stay inverse only while both
         * read this one value.
         */
        private var datePattern = "yyyy-MM-dd"
    }
}
