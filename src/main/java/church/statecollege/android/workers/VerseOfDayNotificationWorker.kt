/*
 * Runs as a WorkManager job that fetches the verse of the day and posts a notification showing its
 * reference and text, which opens the Bible reader at that verse. It follows the same order as the
 * reading plan worker: check the saved verse-notification date and the hour, enqueue a Retrofit
 * call, and resolve the returned future from the callback. A notification is posted only when the
 * response has a body and a non-null verse list.
 */
package church.statecollege.android.workers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.concurrent.futures.ResolvableFuture
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import church.statecollege.android.R
import church.statecollege.android.activities.BibleActivity
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.VerseOfDay
import church.statecollege.android.services.services.BibleVerseOfDayService
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

import com.google.common.util.concurrent.ListenableFuture

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerseOfDayNotificationWorker(val appContext: Context, val workerParameters: WorkerParameters)
    : ListenableWorker(appContext, workerParameters) {

    /**
     * Assigned at the start of each startWork and resolved by exactly one path: the early else
     * branch, onResponse or onFailure.
     */
    private lateinit var mFuture: ResolvableFuture<Result>
    /**
     * Snapshot of construction time, reused for the hour test and for the date saved after
     * posting.
     */
    private val calendar = Calendar.getInstance()

    override fun startWork(): ListenableFuture<Result> {
        mFuture = ResolvableFuture.create()

        // Falls back to the snapshot when no date has been saved, so compareDates then compares an
        // instant with itself.
        val lastNotificationDate = AppSettings.getInstance(appContext)?.lastVerseNotificationDate ?: calendar.time
        val notificationTime = calendar.get(Calendar.HOUR_OF_DAY)

        // Check if hour is at least 8 AM
        if (UtilsHelper.compareDates(calendar.time, lastNotificationDate) && notificationTime >= 8) {
            // Missing settings fall back to English and the King James Bible.
            val apiLanguage = AppHelper.getInstance(appContext)?.apiLanguage ?: "en"
            val bible = AppSettings.getInstance(appContext)?.preferredBible ?: BibleType.KING_JAMES_BIBLE

            // The request is queued and its callback runs later, after startWork has already
            // returned the pending future.
            val call = BibleVerseOfDayService(apiLanguage, null, bible).createCall()
            call.enqueue(object : Callback<VerseOfDay?> {
                override fun onResponse(call: Call<VerseOfDay?>, response: Response<VerseOfDay?>) {
                    val subText = appContext.resources.getString(R.string.church_notification)
                    response.body()?.let { verseOfDay ->
                        verseOfDay.chapter?.let { chapters ->
                            val verse = chapters.firstOrNull()?.verseNumber ?: 1
                            // The reference starts at the first entry's verse number, or 1 if the
                            // list is empty. For John 3 with verses 16 and 17, this gives "John
                            // 3:16".
                            val contentTitle = "${verseOfDay.bookName} ${verseOfDay.chapterNumber}:$verse"
                            // More than one entry adds the last verse number, turning that example
                            // into "John 3:16-17". A single or empty list leaves the title
                            // unchanged.
                            val contentText = contentTitle + if (chapters.size > 1) "-${chapters.last().verseNumber}" else ""
                            // Each entry's text is appended after a space, so the result starts
                            // with a space and stays empty for an empty list.
                            var bigText = ""
                            chapters.forEach { chapter ->
                                bigText += " ${chapter.verse}"
                            }

                            val notificationIntent = Intent(applicationContext, BibleActivity::class.java)
                            notificationIntent.putExtra(Constants.BIBLE, bible.toString())
                            notificationIntent.putExtra(Constants.BIBLE_BOOK, verseOfDay.bookNumber)
                            notificationIntent.putExtra(Constants.BIBLE_CHAPTER, verseOfDay.chapterNumber)
                            // The verse passed on is the same start verse shown in the title.
                            notificationIntent.putExtra(Constants.BIBLE_VERSE, verse)
                            // Assignment replaces any existing flags with FLAG_ACTIVITY_NEW_TASK
                            // alone, unlike the reading plan worker's addFlags.
                            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                            // The verse's day, or 1, is appended to the constant and parsed as an
                            // Int, so each distinct day gives a distinct request code. A
                            // non-numeric or too-long string makes toInt throw.
                            val requestId = "${Constants.FIREBASE_PENDING_INTNENT_ID}${verseOfDay.day ?: 1}".toInt()
                            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                            val intent = PendingIntent.getActivity(
                                applicationContext,
                                requestId,
                                notificationIntent,
                                PendingIntent.FLAG_ONE_SHOT,
                            )

                            // Saved only when a notification is about to be posted. A null body or
                            // verse list leaves the old date in place, so a later run can try
                            // again.
                            AppSettings.getInstance(appContext)?.lastVerseNotificationDate = calendar.time

                            UtilsHelper.makeNotification(
                                applicationContext,
                                intent,
                                NotificationType.VERSE_OF_DAY,
                                subText,
                                contentText,
                                bigText,
                                NotificationCompat.PRIORITY_DEFAULT
                            )
                        }
                    }
                    // Success is reported even when nothing was posted.
                    mFuture.set(Result.success())
                }

                override fun onFailure(call: Call<VerseOfDay?>, t: Throwable) {
                    // Failure stops this run without a retry and leaves the saved date as it was.
                    mFuture.set(Result.failure())
                }

            })
        } else {
            mFuture.set(Result.success())
        }

        return mFuture
    }
}
