/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification that opens
 * MainActivity. onMessageReceived hands the message to sendNotification, which reads its title,
 * body and priority, builds a PendingIntent and passes them to UtilsHelper.makeNotification as a
 * NotificationType.PUSH notification.
 */
package church.statecollege.android.services

import android.app.PendingIntent
import android.content.Intent

import church.statecollege.android.R
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.workers.NotificationType

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ChurchFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The refreshed token is accepted but neither kept nor forwarded.
     */
    override fun onNewToken(token: String) {}

    /**
     * Firebase calls this for data messages, and for notification messages only while the app is
     * in the foreground; the notification is built before the base call runs.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        sendNotification(remoteMessage)
        super.onMessageReceived(remoteMessage)
    }

    override fun onMessageSent(messageId: String) {
        super.onMessageSent(messageId)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onSendError(messageId: String, exception: Exception) {
        super.onSendError(messageId, exception)
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {

        val subText = resources.getString(R.string.church_notification)
        // A data-only message has no notification payload, so title and body become empty strings
        // instead of null.
        val title = remoteMessage.notification?.title ?: ""
        val text = remoteMessage.notification?.body ?: ""
        val priority = remoteMessage.priority

        // CLEAR_TOP brings an existing MainActivity forward and finishes activities above it;
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(
                applicationContext, Constants.FIREBASE_PENDING_INTNENT_ID,
                intent, PendingIntent.FLAG_ONE_SHOT
            )

        UtilsHelper.makeNotification(
            applicationContext,
            pendingIntent,
            NotificationType.PUSH,
            subText,
            title,
            text,
            priority
        )
    }
}
