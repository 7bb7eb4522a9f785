/*
 * Delivers one push message straight to the app's Firebase messaging service and checks the
 * notification it posts. The title and text must come from the message's notification payload, and
 * a tap on the notification must open MainActivity.
 */
package church.statecollege.android.news

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.services.ChurchFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun receivedMessageIsPostedAndOpensHome() {
        // create() runs the service's onCreate, so it is set up as it would be when started by the
        // system.
        val service = Robolectric.buildService(ChurchFirebaseMessagingService::class.java).create().get()
        // The Bundle holds the keys RemoteMessage reads its notification part from, so the service
        // sees this title and body.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Prayer meeting")
            putString("gcm.notification.body", "Tonight at 7 in the fellowship hall")
        }))
        // single() fails unless exactly one notification other than a group summary was posted.
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals("Prayer meeting", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Tonight at 7 in the fellowship hall", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The content intent's saved Intent names the activity that a tap opens.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
