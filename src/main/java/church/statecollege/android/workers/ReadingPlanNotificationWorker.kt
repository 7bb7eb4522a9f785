/*
 * Runs as a WorkManager job that fetches the day's Bible reading plan entry and posts a
 * notification that opens the reading plan screen. startWork checks the stored last-notification
 * date and the current hour. It then either resolves the returned future at once or enqueues a
 * Retrofit call whose callback builds the notification and resolves the future later. The worker's
 * calendar, captured when the instance is built, supplies both the time tested and the date saved
 * after posting.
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
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.biblereading.BibleReadingPlan
import church.statecollege.android.services.services.BibleReadingRssService
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

import com.google.common.util.concurrent.ListenableFuture

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadingPlanNotificationWorker(val appContext: Context, val workerParameters: WorkerParameters)
    : ListenableWorker(appContext, workerParameters) {

    /**
     * Created fresh in each startWork call and handed back to WorkManager. The Retrofit callback
     * completes it, so it must be assigned before the call is enqueued.
     */
    private lateinit var mFuture: ResolvableFuture<Result>
    /**
     * Holds the moment this worker was constructed. Every time check and the saved date use this
     * one snapshot, not a new reading of the clock.
     */
    private val calendar = Calendar.getInstance()

    override fun startWork(): ListenableFuture<Result> {
        mFuture = ResolvableFuture.create()

        // With no saved date this falls back to the snapshot itself, so compareDates receives the
        // same instant twice.
        val lastNotificationDate = AppSettings.getInstance(appContext)?.lastReadingNotificationDate ?: calendar.time
        // Hour of the snapshot, 0 to 23. For example, 7 (7 AM) fails the >= 8 test below, and the
        // run ends with success without fetching.
        val notificationTime = calendar.get(Calendar.HOUR_OF_DAY)

        // Check if hour is at least 8 AM
        if (UtilsHelper.compareDates(calendar.time, lastNotificationDate) && notificationTime >= 8) {
            // Missing settings fall back to English, the King James Bible and the
            // through-the-Bible plan, so a request can still be built.
            val apiLanguage = AppHelper.getInstance(appContext)?.apiLanguage ?: "en"
            val bible = AppSettings.getInstance(appContext)?.preferredBible ?: BibleType.KING_JAMES_BIBLE
            val readingPlan = AppSettings.getInstance(appContext)?.preferredReadingPlan ?: BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN

            // enqueue runs the request off the calling thread, and startWork returns the
            // still-pending future right after.
            val call = BibleReadingRssService(apiLanguage, bible, readingPlan, null).createCall()
            call.enqueue(object : Callback<BibleReadingPlan?> {

                override fun onResponse(call: Call<BibleReadingPlan?>, response: Response<BibleReadingPlan?>) {
                    // A null body, as with an error status, skips the notification, but the job
                    // still reports success below.
                    response.body()?.apply {

                        val subText = appContext.resources.getString(R.string.church_notification)
                        val bigText = UtilsHelper.makeReadingPlanSummaryText(appContext, reading_details)
                        val contentText = UtilsHelper.getLocalizedString(appContext, R.string.todays_bible_reading)

                        val notificationIntent = Intent(applicationContext, BibleReadingPlanActivity::class.java)
                        notificationIntent.putExtra(Constants.BIBLE, bible.toString())
                        notificationIntent.putExtra(Constants.BIBLE_READING_PLAN, readingPlan.toString())
                        notificationIntent.putExtra(Constants.BIBLE_READING_DAY, day)

                        // Appends the day number, or 1 when absent, to the constant's digits and
                        // parses the result. With a prefix of 12 and day 45, the string "1245"
                        // gives 1245, so each day gets its own request code. A string that is not
                        // all digits or lies outside Int range makes toInt throw.
                        val requestId = "${Constants.FIREBASE_PENDING_INTNENT_ID}${day ?: 1}".toInt()
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                        val intent = PendingIntent.getActivity(
                            applicationContext,
                            requestId,
                            notificationIntent,
                            PendingIntent.FLAG_ONE_SHOT,
                        )

                        // The date is saved before the notification is posted, so the next run's
                        // compareDates sees this snapshot.
                        AppSettings.getInstance(appContext)?.lastReadingNotificationDate = calendar.time

                        UtilsHelper.makeNotification(
                            applicationContext,
                            intent,
                            NotificationType.BIBLE_READING_PLAN,
                            subText,
                            contentText,
                            bigText,
                            NotificationCompat.PRIORITY_DEFAULT
                        )
                    }
                    // Reached for every response that arrives, including ones that produced no
                    // notification.
                    mFuture.set(Result.success())
                }

                override fun onFailure(call: Call<BibleReadingPlan?>, t: Throwable) {
                    // Network or conversion errors end the job with failure, which WorkManager
                    // does not retry. The saved date stays unchanged.
                    mFuture.set(Result.failure())
                }
            })
        } else {
            mFuture.set(Result.success())
        }

        return mFuture
    }

}
