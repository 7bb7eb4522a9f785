/*
 * Holds app-wide state in a lazily created singleton: listeners, loaded Bible books, the current
 * audio playlist, running flags for the audio and radio services, and one ExoPlayer built together
 * with the instance. Callers must first use getInstance(context) to create it, because the
 * no-argument getInstance only returns an existing instance and otherwise returns null. The start
 * and stop methods check the running flags before sending intents, so those flags must match the
 * real state of the services.
 */
package church.statecollege.android.utils

import android.content.Context
import android.content.Intent

import church.statecollege.android.models.PlayListItem
import church.statecollege.android.models.bible.Books

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

import retrofit2.Retrofit

class AppHelper private constructor(val applicationContext: Context) {

    /**
     * Reads the language from AppSettings on every access and uses "en" when no settings instance
     * can be obtained.
     */
    val apiLanguage: String
        get() = AppSettings.getInstance(applicationContext)?.preferredLanguage?:"en"

    var retrofit: Retrofit? = null

    // STICKY LISTENERS
    var playlistItemListener: PlaylistClickListener? = null
    var radioMetaDataListener: RadioMetaDataListener? = null

    // BIBLE
    var books: Books? = null


    // MEDIA FUNCTIONS
    // AUDIO
    var currentPlayList: List<PlayListItem>? = null
    var isAudioServiceRunning: Boolean = false

    // RADIO
    var isRadioServiceRunning: Boolean = false


    var player: ExoPlayer? = null


    // start audio service

    fun startAudioService(applicationContext: Context, pos: Int) {
        // only start audio service if audioService is not currently running
        if (!isAudioServiceRunning) {
            // The position is sent as an extra under Constants.POSITION. While the flag is true no
            // intent is sent, so a position passed later is dropped.
            val playIntent = Intent(applicationContext, AudioPlayerService::class.java)
            playIntent.putExtra(Constants.POSITION, pos)
            applicationContext.startService(playIntent)
        }
    }

    fun stopAudioService(applicationContext: Context) {
        // No stop request is sent while the flag is false, even if the service is still alive.
        if (isAudioServiceRunning) {
            applicationContext.stopService(Intent(applicationContext, AudioPlayerService::class.java))
        }
    }

    // start radio service
    fun startRadioService(applicationContext: Context) {
        // only start radio service if radioService is not currently running
        if (!isRadioServiceRunning) {
            // Like the audio start, this sends nothing while the radio flag is true.
            applicationContext.startService(Intent(applicationContext, RadioPlayerService::class.java))
        }
    }

    fun stopRadioService(applicationContext: Context) {
        if (isRadioServiceRunning) {
            applicationContext.stopService(Intent(applicationContext, RadioPlayerService::class.java))
        }
    }

    // broadcast listeners
    fun setPlayListItemListener(playlistItemListener: PlaylistClickListener?) {
        this.playlistItemListener = playlistItemListener
    }

    fun setApiLanguage(language: String) {

    }

    companion object {
        @Volatile
        private var appHelper: AppHelper? = null
        /**
         * Double-checked locking: the volatile field and the second null check inside the lock
         * ensure that only one instance and one player are built when threads race. Only the first
         * caller's context is stored, and later contexts are ignored.
         */
        fun getInstance(context: Context): AppHelper? {

            if (appHelper == null) {
                synchronized(AppHelper::class.java) {
                    if (appHelper == null) {
                        appHelper = AppHelper(context)
                        appHelper?.let {
                            it.player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(context),
                                    DefaultTrackSelector(),
                                    DefaultLoadControl())
                        }
                    }
                }

            }
            return appHelper
        }

        fun getInstance(): AppHelper? {
            return appHelper
        }
    }
}
