/*
 * Streams the radio URL through the player held by AppHelper as a background service, and shows a
 * media notification that follows the stream's ICY metadata. onCreate marks the service as
 * running. It then builds an ICY-aware data source whose metadata listener rebuilds the
 * notification each time the stream title changes and passes the metadata on to AppHelper's
 * listener, and finally prepares and starts playback. Each rebuild first detaches the previous
 * notification manager through clearSession. The manager moves the service to the foreground when
 * its notification appears and stops the service when that notification is cancelled.
 */
package church.statecollege.android.utils

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.IBinder

import church.statecollege.android.R
import church.statecollege.android.activities.RadioActivity

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory

class RadioPlayerService : Service() {

    /**
     * Same instance AppHelper holds; if it is null, onCreate prepares nothing and no metadata ever
     * arrives.
     */
    private var player: ExoPlayer? = null

    /**
     * Stays null until the first metadata arrives, so no notification exists before the stream
     * reports a title.
     */
    private var playerNotificationManager: PlayerNotificationManager? = null

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    override fun onCreate() {
        super.onCreate()
        val appHelper = AppHelper.getInstance(this.applicationContext)
        // Set before playback begins and cleared in onDestroy, letting AppHelper track whether
        // this service is alive.
        appHelper?.isRadioServiceRunning = true
        player = appHelper?.player
        val radioUri = Uri.parse(resources.getString(R.string.radio_stream_url))
        player?.apply {
           val userAgent = Util.getUserAgent(this@RadioPlayerService, resources.getString(R.string.app_name))
            val icyHttpDataSourceFactory = IcyHttpDataSourceFactory.Builder(userAgent)
                .setIcyHeadersListener(object : IcyHttpDataSource.IcyHeadersListener{
                    // Headers are ignored; only in-stream metadata drives the notification.
                    override fun onIcyHeaders(icyHeaders: IcyHttpDataSource.IcyHeaders) {
                    }
                })
                .setIcyMetadataChangeListener(object : IcyHttpDataSource.IcyMetadataListener{
                    override fun onIcyMetaData(icyMetadata: IcyHttpDataSource.IcyMetadata) {
                        // The old manager must be detached before a new one is built, or two
                        // managers would bind the same player and notification ID.
                        clearSession()
                        // Stream titles come as "artist - title"
                        try {
                            // "Artist - Song" gives artist "Artist" and title "Song"; a title with
                            // no dash yields the whole string for both.
                            val artist = icyMetadata.streamTitle.substringBefore("-").trim()
                            val title = icyMetadata.streamTitle.substringAfter("-").trim()
                            setNotificationManager(title,artist)
                        }catch (e: Exception){
                            setNotificationManager(icyMetadata.streamTitle,"")
                        }

                        // Forwarded after the notification update; a null listener simply skips
                        // it.
                        AppHelper.getInstance(applicationContext)?.radioMetaDataListener?.onMetaDataRecieved(icyMetadata)
                    }

                })
                .build()
            // The ICY factory serves as the network source, so metadata is parsed from the same
            // connection that carries the audio.
            val dataSourceFactory = DefaultDataSourceFactory(applicationContext,null,icyHttpDataSourceFactory)
            val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(DefaultExtractorsFactory())
                .createMediaSource(radioUri)

            // Resets to the stream's default position without resetting player state, and
            // playWhenReady starts audio as soon as buffering allows.
            prepare(mediaSource,true, false)
            playWhenReady = true
        }

    }

    private fun setNotificationManager(title: String?, description: String?) {

        playerNotificationManager =
            PlayerNotificationManager.createWithNotificationChannel(
                this,
                Constants.RADIO_CHANNEL_ID,
                R.string.radio,
                Constants.RADIO_NOTIFICATION_ID,
                object : PlayerNotificationManager.MediaDescriptionAdapter {
                    override fun getCurrentContentTitle(player: Player): String {
                        return title ?: ""
                    }

                    override fun createCurrentContentIntent(player: Player?): PendingIntent? {
                        val intent = Intent(applicationContext, RadioActivity::class.java)
                        return PendingIntent.getActivity(
                            applicationContext,
                            Constants.RADIO_PENDING_INTENT_REQUEST_ID,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    }

                    // A null player gives no text line; otherwise a missing description shows as
                    // empty.
                    override fun getCurrentContentText(player: Player?): String? {
                        return if (player != null) {
                            description ?: ""
                        } else {
                            null
                        }
                    }

                    override fun getCurrentLargeIcon(
                        player: Player?,
                        callback: PlayerNotificationManager.BitmapCallback?
                    ): Bitmap? {
                        // Returned synchronously, so the callback is never used and the cast
                        // requires a bitmap resource.
                        val largeIcon = resources.getDrawable(R.drawable.church_photo)
                        return (largeIcon as BitmapDrawable).bitmap
                    }

                })
        playerNotificationManager?.setNotificationListener(object : PlayerNotificationManager.NotificationListener{
            override fun onNotificationStarted(notificationId: Int, notification: Notification?) {
                // Keeps the service in the foreground while the notification is shown.
                startForeground(notificationId, notification)
            }

            override fun onNotificationCancelled(notificationId: Int) {
                // Dismissing the notification ends the service, which in turn runs onDestroy.
                stopSelf()
            }

        })

        playerNotificationManager?.apply {
            setPlayer(player)
            // Not ongoing, so the user can swipe it away, which cancels it and stops the service.
            setOngoing(false)

        }


    }

    private fun clearSession() {
        // Cleared first so the cancellation that setPlayer(null) causes does not reach stopSelf
        // during a rebuild.
        playerNotificationManager?.setNotificationListener(null)
        playerNotificationManager?.setPlayer(null)
        playerNotificationManager = null
    }

    override fun onDestroy() {
        clearSession()
        // Halts the shared player but does not release it.
        player?.playWhenReady = false
        player?.stop()
        AppHelper.getInstance(this.applicationContext)?.isRadioServiceRunning = false
        super.onDestroy()
    }
}
