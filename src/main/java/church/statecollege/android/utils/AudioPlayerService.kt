/*
 * Runs audio playback as a started Android service around an ExoPlayer taken from the AppHelper
 * singleton, with a media notification and a media session built for the current playlist.
 * onStartCommand reads the requested position and registers a click listener with AppHelper. It
 * then rebuilds in a fixed order: clearSession, setPlayList, setNotificationManager,
 * setMediaSession, then a seek. The listener repeats that rebuild whenever a different list
 * arrives. currentList, the notification manager and the session are shared state that onDestroy
 * tears down.
 */
package church.statecollege.android.utils

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat

import church.statecollege.android.R
import church.statecollege.android.activities.AudioActivity
import church.statecollege.android.models.PlayListItem

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class AudioPlayerService : Service() {

    private var player: ExoPlayer? = null
    private var playerNotificationManager: PlayerNotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private var mediaSessionConnector: MediaSessionConnector? = null

    private var currentList: MutableList<PlayListItem>? = null
    /**
     * Window index to start from; 0 when the intent is null or has no POSITION extra.
     */
    private var requestedPos: Int = 0
    private var listener: PlaylistClickListener? = null

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        requestedPos = intent?.getIntExtra(Constants.POSITION, 0) ?: 0
        val appHelper: AppHelper? = AppHelper.getInstance(applicationContext)
        appHelper?.isAudioServiceRunning = true
        player = appHelper?.player

        listener = object : PlaylistClickListener {
            override fun playlistItemClicked(
                playlist: List<PlayListItem>?,
                playlistItem: PlayListItem,
                position: Int?
            ) {
                // A different playlist needs a fresh source, notification and session
                if (currentList != playlist) {
                    clearSession()
                    setPlayList(playlist)
                    setNotificationManager(playlist)
                    setMediaSession(playlist)
                    // The copy is what the next != check compares against. Kotlin's != uses List
                    // equality, so a list with the same items in the same order counts as
                    // unchanged and only triggers the seek.
                    currentList = playlist?.toMutableList()
                }
                // C.TIME_UNSET seeks to the window's default start. A null position plays the
                // first item.
                player?.seekTo(position ?: 0, C.TIME_UNSET)
            }
        }
        appHelper?.setPlayListItemListener(listener)

        // Copied with toMutableList, so the clear in onDestroy leaves AppHelper's own list
        // untouched.
        currentList = appHelper?.currentPlayList?.toMutableList()
        // A second start of a running service detaches its earlier session and notification
        // manager first, as a list switch does.
        clearSession()
        setPlayList(currentList)
        setNotificationManager(currentList)
        setMediaSession(currentList)
        // The seek comes after prepare so the index refers to the new concatenated timeline. For
        // example, POSITION 2 with a three-item list starts the third item.
        player?.seekTo(requestedPos, C.TIME_UNSET)

        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun setPlayList(currentPlaylist: List<PlayListItem>?) {
        val dataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, resources.getString(R.string.app_name))
        )
        val concatenatingMediaSource = ConcatenatingMediaSource()
        currentPlaylist?.let {
            val lastIndex = it.size - 1
            // Sources are added and prepared only when the list has items; otherwise the player
            // keeps whatever it had.
            if (lastIndex >= 0) {
                // Item i becomes window i. The title, text and queue lookups depend on that
                // one-to-one mapping.
                for (i in 0..lastIndex) {
                    concatenatingMediaSource.addMediaSource(
                        ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(it[i].fileURL)
                    )
                }
                // prepare replaces whatever source the shared player held, and playWhenReady
                // starts playback once it has buffered.
                player?.prepare(concatenatingMediaSource)
                player?.playWhenReady = true
            }
        }
    }

    private fun setNotificationManager(currentPlaylist: List<PlayListItem>?) {
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
            this,
            Constants.AUDIO_CHANNEL_ID,
            R.string.audio_player,
            Constants.AUDIO_NOTIFICATION_ID,
            object : PlayerNotificationManager.MediaDescriptionAdapter {
                // Reads the list captured when this adapter was built, indexed by the player's
                // current window.
                override fun getCurrentContentTitle(player: Player): String =
                    currentPlaylist?.get(player.currentWindowIndex)?.title ?: ""

                override fun createCurrentContentIntent(player: Player?): PendingIntent? {
                    val intent: Intent = Intent(applicationContext, AudioActivity::class.java)
                    // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with this request id
                    // instead of creating another.
                    return PendingIntent.getActivity(
                        applicationContext,
                        Constants.AUDIO_PENDING_INTENT_REQUEST_ID,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

                override fun getCurrentContentText(player: Player?): String? {
                    // Returns null only when there is no player. A null list or description gives
                    // an empty string.
                    return if (player == null) null else currentPlaylist?.get(player.currentWindowIndex)?.discription ?: ""
                }

                override fun getCurrentLargeIcon(
                    player: Player?,
                    callback: PlayerNotificationManager.BitmapCallback?
                ): Bitmap? {
                    // Every item shows the same bundled image, returned synchronously, so the
                    // callback is never used.
                    return (resources.getDrawable(R.drawable.church_photo) as BitmapDrawable).bitmap
                }
            }
        )
        // Ties the service lifetime to the notification. Posting it makes the service foreground,
        // and cancelling it calls stopSelf, which leads to onDestroy.
        playerNotificationManager?.setNotificationListener(object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationCancelled(notificationId: Int) {
                stopSelf()
            }

            override fun onNotificationStarted(notificationId: Int, notification: Notification?) {
                startForeground(notificationId, notification)
            }
        })
        // The notification follows this player's state from here on.
        playerNotificationManager?.setPlayer(player)
        playerNotificationManager?.setOngoing(false)
    }

    /**
     * Must run after setNotificationManager, because the session token goes to whichever manager
     * is current at that moment.
     */
    private fun setMediaSession(currentPlaylist: List<PlayListItem>?) {
        mediaSession = MediaSessionCompat(applicationContext, Constants.MEDIA_SESSION_TAG)
        mediaSession?.isActive = true
        mediaSession?.let { session ->
            playerNotificationManager?.setMediaSessionToken(session.sessionToken)
            mediaSessionConnector = MediaSessionConnector(session)
            // Builds the session queue from the player's timeline, asking for one description per
            // window index.
            mediaSessionConnector?.setQueueNavigator(object : TimelineQueueNavigator(session) {
                override fun getMediaDescription(player: Player?, windowIndex: Int): MediaDescriptionCompat {
                    val extras: Bundle = Bundle()
                    val playListItem = currentPlaylist?.get(windowIndex)
                    val icon = resources.getDrawable(R.drawable.church_photo) as BitmapDrawable
                    return MediaDescriptionCompat.Builder()
                        .setMediaId(playListItem?.id)
                        .setIconBitmap(icon.bitmap)
                        .setTitle(playListItem?.title)
                        .setDescription(playListItem?.discription)
                        .setExtras(extras)
                        .build()
                }
            })
            // The connector forwards transport commands from the session (play, pause, skip) to
            // the player.
            mediaSessionConnector?.setPlayer(player, null)
        }
    }

    /**
     * On the very first start every field is null, so each step does nothing. The notification
     * listener is removed before setPlayer(null). Otherwise the resulting notification
     * cancellation would reach stopSelf in the middle of a rebuild.
     */
    private fun clearSession() {
        mediaSession?.release()
        mediaSession?.isActive = false
        mediaSessionConnector?.setPlayer(null, null)
        mediaSessionConnector = null
        mediaSession = null
        playerNotificationManager?.setNotificationListener(null)
        playerNotificationManager?.setPlayer(null)
        playerNotificationManager = null
    }

    /**
     * The player is only stopped, not released, because it belongs to AppHelper.
     */
    override fun onDestroy() {
        clearSession()
        player?.playWhenReady = false
        player?.stop()
        currentList?.clear()
        currentList = null
        // Resets the running flag and unregisters the listener, so AppHelper no longer calls into
        // this destroyed service.
        AppHelper.getInstance(applicationContext)?.isAudioServiceRunning = false
        AppHelper.getInstance(applicationContext)?.setPlayListItemListener(null)
        listener = null
        super.onDestroy()
    }
}
