/*
 * Runs the verse-of-the-day and reading-plan notification workers under Robolectric and checks
 * what they post. localTimeIs moves the default time zone so that the local clock reads a chosen
 * time. run builds WorkerParameters by hand and starts the worker on the calling thread. posted
 * and opens read the shadowed notification manager and each notification's tap intent. Each
 * posting test dates the last notification two days back, runs its worker twice and expects one
 * notification in all; the last test shows that at 7:30 neither worker posts, yet both report
 * success.
 */
package church.statecollege.android.news

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.concurrent.futures.ResolvableFuture
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import church.statecollege.android.activities.BibleActivity
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.services.services.BibleReadingRssService
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.workers.ReadingPlanNotificationWorker
import church.statecollege.android.workers.VerseOfDayNotificationWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class NotificationWorkersTest {
    /**
     * Captured when JUnit creates the instance for a test, so restoreZone puts back the zone that
     * was default before localTimeIs changed it.
     */
    private val savedZone = TimeZone.getDefault()
    /**
     * These are getters, so each use reads the current application and settings instance after
     * setUp has run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = AppSettings.getInstance(app)!!

    @Before
    fun setUp() = resetAppSingletons()

    @After
    fun restoreZone() = TimeZone.setDefault(savedZone)

    /** Makes the local time hh:mm now, whatever the machine's clock and zone. */
    private fun localTimeIs(hour: Int, minute: Int) {
        // Minutes past midnight UTC right now, from 0 to 1439.
        val utcMinute = (System.currentTimeMillis() / 60000 % 1440).toInt()
        // The offset in minutes that puts local time at hour:minute, brought into -719..720.
        // Example: for 8:30 (510) at 23:00 UTC (1380), 510 - 1380 = -870, floorMod gives 570, and
        // the zone becomes UTC+9:30.
        val offset = Math.floorMod(hour * 60 + minute - utcMinute, 1440).let { if (it > 720) it - 1440 else it }
        // SimpleTimeZone takes its raw offset in milliseconds.
        TimeZone.setDefault(SimpleTimeZone(offset * 60000, "Test"))
    }

    /** Creates the worker through the default WorkerFactory and runs it as WorkManager does. */
    private fun run(worker: Class<out ListenableWorker>): ListenableWorker.Result {
        // Runs each task immediately on the calling thread instead of on a pool.
        val executor = Executor(Runnable::run)
        // The id is random, and there is no input, no tags and no earlier attempt. The same
        // synchronous executor serves as both the background and the task executor. The two
        // trailing lambdas answer progress and foreground updates with a new future.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> ResolvableFuture.create() }, { _, _, _ -> ResolvableFuture.create() })
        // The default factory builds the worker from its class name; the !! fails if it returns no
        // worker.
        val future = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, worker.name, params)!!.startWork()
        // Polls until the worker's future completes, so get() below returns without blocking.
        assertTrue(awaitUntil { future.isDone })
        return future.get()
    }

    /** The posted notifications, without the group summary. */
    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .filter { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }

    /**
     * Reads a notification extra, such as the title or the text, as a String.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()
    /**
     * The Intent inside the notification's content PendingIntent, read through Robolectric's
     * shadow.
     */
    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntent

    /** The day before yesterday's notification was the last one. */
    private fun notifiedDaysAgo() = Date(System.currentTimeMillis() - 2 * 86400000L)

    @Test
    fun verseOfDayIsPostedOnceADayInThePreferredBible() {
        // Half past eight local time, later than the 7:30 at which the last test finds nothing
        // posted.
        localTimeIs(8, 30)
        // The preferred Bible decides the language of the reference in the title and the Bible
        // extra of the tap intent.
        settings.preferredBible = BibleType.RUSSIAN_SYNODAL_VERSION
        settings.lastVerseNotificationDate = notifiedDaysAgo()
        assertEquals(ListenableWorker.Result.success(), run(VerseOfDayNotificationWorker::class.java))
        val notification = posted().single()
        val title = notification.text(Notification.EXTRA_TITLE)
        // The title must be a Cyrillic reference: a book name, then chapter:verse, then an
        // optional end verse. Groups 2 and 3 are the chapter and the verse.
        val reference = Regex("([А-Яа-яЁё0-9 ]+) (\\d+):(\\d+)(-\\d+)?").matchEntire(title)
        assertTrue(title, reference != null)
        assertTrue(notification.text(Notification.EXTRA_TEXT).isNotBlank())
        val intent = notification.opens()
        assertEquals(BibleActivity::class.java.name, intent.component!!.className)
        assertEquals("RUSSIAN_SYNODAL_VERSION", intent.getStringExtra(Constants.BIBLE))
        // The chapter and verse in the intent must equal those in the title, so a tap opens the
        // verse that was announced.
        assertEquals(reference!!.groupValues[2].toInt(), intent.getIntExtra(Constants.BIBLE_CHAPTER, 0))
        assertEquals(reference.groupValues[3].toInt(), intent.getIntExtra(Constants.BIBLE_VERSE, 0))
        assertTrue(intent.getIntExtra(Constants.BIBLE_BOOK, 0) > 0)

        // A second run on the same day must post nothing more, leaving one notification.
        assertEquals(ListenableWorker.Result.success(), run(VerseOfDayNotificationWorker::class.java))
        assertEquals(1, posted().size)
    }

    @Test
    fun readingIsPostedOnceADayForThePreferredPlan() {
        localTimeIs(8, 30)
        settings.preferredReadingPlan = BibleReadingPlanType.PROVERBS_PLAN
        settings.lastReadingNotificationDate = notifiedDaysAgo()
        assertEquals(ListenableWorker.Result.success(), run(ReadingPlanNotificationWorker::class.java))
        val notification = posted().single()
        assertEquals("Today's Bible reading", notification.text(Notification.EXTRA_TITLE))
        // Every day of prov31 in stubs/server/data/plans.json reads Proverbs 3:1-6.
        assertEquals("Proverbs 3:1-6", notification.text(Notification.EXTRA_TEXT))
        val intent = notification.opens()
        assertEquals(BibleReadingPlanActivity::class.java.name, intent.component!!.className)
        assertEquals("PROVERBS_PLAN", intent.getStringExtra(Constants.BIBLE_READING_PLAN))
        // No preferred Bible is set in this test, so KING_JAMES_BIBLE is the value the settings
        // hold after setUp.
        assertEquals("KING_JAMES_BIBLE", intent.getStringExtra(Constants.BIBLE))
        // The day of the reading shown: today's, as the plan's service tells it.
        val today = BibleReadingRssService("en", BibleType.KING_JAMES_BIBLE, BibleReadingPlanType.PROVERBS_PLAN, null)
            .createCall().execute().body()!!.day
        assertEquals(today, intent.getIntExtra(Constants.BIBLE_READING_DAY, -1))

        // Running again the same day adds nothing.
        assertEquals(ListenableWorker.Result.success(), run(ReadingPlanNotificationWorker::class.java))
        assertEquals(1, posted().size)
    }

    @Test
    fun nothingIsPostedBeforeEight() {
        // Half an hour before eight.
        localTimeIs(7, 30)
        // Both dates are two days old, so only the hour can keep the workers from posting.
        settings.lastVerseNotificationDate = notifiedDaysAgo()
        settings.lastReadingNotificationDate = notifiedDaysAgo()
        // Skipping still returns success, so WorkManager does not treat the run as failed or retry
        // it.
        assertEquals(ListenableWorker.Result.success(), run(VerseOfDayNotificationWorker::class.java))
        assertEquals(ListenableWorker.Result.success(), run(ReadingPlanNotificationWorker::class.java))
        assertEquals(0, posted().size)
    }
}
