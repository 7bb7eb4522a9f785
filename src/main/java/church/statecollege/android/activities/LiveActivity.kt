/*
 * Shows the live broadcast screen: an HLS video player, an embedded chat page, and a countdown to
 * the next event fed by LiveViewModel. onCreate builds the player, wires the player's overlay
 * buttons and subscribes to the view model's LiveData, whose values are written straight into the
 * countdown views. Full-screen, normal and picture-in-picture layouts are switched by button
 * clicks, orientation changes and picture-in-picture callbacks, all routed through fullScreen and
 * normalScreen. onDestroy releases the player, disables the chat page's JavaScript and detaches
 * the click listeners set up in onCreate.
 */
package church.statecollege.android.activities

import android.app.PictureInPictureParams
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Rational
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import church.statecollege.android.R
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.LiveViewModel

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class LiveActivity : BaseActivity() {

    /**
     * Built in onCreate and released and set to null in onDestroy, so every use goes through a
     * safe call.
     */
    protected var player: ExoPlayer? = null
    private lateinit var viewModel: LiveViewModel
    private var chatWebView: WebView? = null

    /**
     * The shared link is a localized string resource, not the stream address.
     */
    override fun getShareURL(): String = UtilsHelper.getLocalizedString(this, R.string.live_share_url)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated before super.onCreate, so the base class already finds the
        // activity's views, such as the toolbar used below, when it runs.
        setContentView(R.layout.activity_live)
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(LiveViewModel::class.java)

        val appHelper = AppHelper.getInstance(applicationContext)
        // Falls back to "en" when the helper or its language value is null.
        val apiLanguage = appHelper?.apiLanguage ?: "en"

        // The request starts before the observers below are attached; because LiveData hands its
        // latest value to a new observer, no result is lost if it arrives early.
        viewModel.getNextLiveEvent(apiLanguage)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.live)
        // Keeps the display awake while the stream plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        var textView = findViewById<TextView>(R.id.tillEventText)
        textView.text = UtilsHelper.getLocalizedString(this, R.string.timeToNextBroadCast)

        textView = findViewById(R.id.daysText)
        textView.text = UtilsHelper.getLocalizedString(this, R.string.days)

        textView = findViewById(R.id.hoursText)
        textView.text = UtilsHelper.getLocalizedString(this, R.string.hours)

        textView = findViewById(R.id.minutesText)
        textView.text = UtilsHelper.getLocalizedString(this, R.string.minutes)

        textView = findViewById(R.id.secondsText)
        textView.text = UtilsHelper.getLocalizedString(this, R.string.seconds)

        chatWebView = findViewById(R.id.chatWebView)
        // JavaScript is needed by the embedded chat page; onDestroy turns it off again.
        chatWebView?.settings?.javaScriptEnabled = true

        // A minimal HTML page whose only content is an iframe holding the chat widget, on a solid
        // background colour.
        val data = "<!doctype html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "</head>\n" +
                "<body style=\"background-color:#00574B\"> \n" +
                "\t<iframe src=\"https://www.christianworldmedia.com/_chatapp/livechat_html.asp?cid=1030&vid=981\" frameborder=\"0\" width=\"100%\" height=\"380px\" scrolling=\"no\" allowtransparency=\"true\" webkitallowfullscreen=\"true\" mozallowfullscreen=\"true\" allowfullscreen=\"true\"></iframe>\n" +
                "</body>\n" +
                "</html>"

        // A null base URL loads the page from the in-memory string rather than from a network
        // location.
        chatWebView?.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)

        // The track selector adapts the stream quality using its own bandwidth meter; the data
        // source below is given a separate meter.
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), DefaultTrackSelector(trackSelectionFactory), DefaultLoadControl())
        val bandwidthMeter = DefaultBandwidthMeter()
        // Creates the network data sources for the HLS segments, sending a user agent string built
        // from the given label.
        val dataSourceFactory : DefaultDataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExampleApp-Live"), bandwidthMeter)
        val uri = Uri.parse(resources.getString(R.string.christian_world_media_live_stream))
        val handler = Handler()
        // No event listener is passed, so this source reports no load events to the activity.
        val source = HlsMediaSource(uri, dataSourceFactory, handler, null)
        player?.prepare(source)
        // Playback starts as soon as enough of the stream has buffered.
        player?.playWhenReady = true

        findViewById<PlayerView>(R.id.livePlayer)?.player = player

        // The full-screen enter button lives inside the player's control overlay, so it is looked
        // up through the PlayerView.
        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_enter)?.apply {
                visibility = View.VISIBLE
            }
        }

        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_enter)?.apply {
                // Requests landscape first, then applies the full-screen layout right away; the
                // later orientation change calls fullScreen again through onConfigurationChanged.
                setOnClickListener {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    fullScreen()
                }
            }
        }

        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_exit)?.apply {
                // The reverse of the enter button: locks portrait and restores the normal layout.
                setOnClickListener {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    normalScreen()
                }
            }
        }

        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_share)?.apply {
                setOnClickListener {
                    share()
                }
            }
        }

        // The picture-in-picture button is shown and wired only on Android 7.0 or later and only
        // when the device reports the picture-in-picture feature; otherwise it keeps its layout
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (packageManager.hasSystemFeature((PackageManager.FEATURE_PICTURE_IN_PICTURE))) {
                findViewById<PlayerView?>(R.id.livePlayer)?.apply {
                    findViewById<ImageButton?>(R.id.exo_picture_in_picture)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                findViewById<PlayerView?>(R.id.livePlayer)?.apply {
                    findViewById<ImageButton?>(R.id.exo_picture_in_picture)?.apply {
                        setOnClickListener {
                            showPictureInPicture()
                        }
                    }
                }
            }
        }

        // Each observer is bound to this activity's lifecycle, so updates stop when it is
        // destroyed; a null value clears the counter text.
        viewModel.daysLiveData.observe(this, Observer<String>{
            days: String? ->
                run {
                    findViewById<TextView>(R.id.daysCounter).text = days
                }
        })

        viewModel.hoursLiveData.observe(this, Observer<String>{
            hours: String? ->
            run {
                findViewById<TextView>(R.id.hoursCounter).text = hours
            }
        })

        viewModel.minutesLiveData.observe(this, Observer<String>{
            minutes: String? ->
            run {
                findViewById<TextView>(R.id.minuteCounter).text = minutes
            }
        })

        viewModel.secondsLiveData.observe(this, Observer<String>{
            seconds: String? ->
            run {
                findViewById<TextView>(R.id.secondsCounter).text = seconds
            }
        })

        // On each emission the heading switches to the live message and the whole countdown row is
        // hidden.
        viewModel.liveLiveData.observe(this, Observer<Boolean>{
            live: Boolean? ->
            run {
                findViewById<TextView?>(R.id.tillEventText)?.apply {
                    text = UtilsHelper.getLocalizedString(this@LiveActivity, R.string.weAreLive)
                }

                findViewById<LinearLayout?>(R.id.eventRow)?.apply {
                    visibility = View.GONE
                }
            }
        })

    }

    /**
     * The small-screen menu action opens picture-in-picture; every other item goes to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.action_small_screen -> {
                    showPictureInPicture()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Playback is stopped before release, and the field is cleared so later safe calls do
        // nothing.
        player?.apply {
            playWhenReady = false
            release()
        }
        player = null

        chatWebView?.settings?.javaScriptEnabled = false
        chatWebView = null

        // Removes the overlay click listeners set in onCreate, whose lambdas hold a reference to
        // this activity.
        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_enter)?.apply {
                setOnClickListener(null)
            }
        }

        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_exit)?.apply {
                setOnClickListener(null)
            }
        }

        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_picture_in_picture)?.apply {
                setOnClickListener(null)
            }
        }

        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_share)?.apply {
                setOnClickListener(null)
            }
        }

        // The base class is called last, after this activity has released its own resources.
        super.onDestroy()
    }

    override fun getActivityName(): ActivityName {
        return ActivityName.LIVE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Orientations other than landscape and portrait leave the layout unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> fullScreen()
            Configuration.ORIENTATION_PORTRAIT -> normalScreen()
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Hides the toolbar and stretches the player to fill its parent, then shows only the exit
     * button of the two full-screen buttons.
     */
    private fun fullScreen() {
        toolbar?.visibility = View.GONE
        // PlayerView is a FrameLayout, so the same view is read here as a FrameLayout to change
        // its layout parameters.
        val params = findViewById<FrameLayout?>(R.id.livePlayer)?.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The changed parameters are assigned back so the view lays itself out again.
        findViewById<FrameLayout?>(R.id.livePlayer)?.layoutParams = params
        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_exit)?.apply {
                visibility = View.VISIBLE
            }
        }
        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_enter)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Restores the toolbar and a fixed player height of 200 density-independent pixels, then shows
     * only the enter button.
     */
    private fun normalScreen() {
        toolbar?.visibility = View.VISIBLE
        val displayMetrics = resources.displayMetrics
        val params = findViewById<FrameLayout?>(R.id.livePlayer)?.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Converts dp to pixels: with a density of 2.0 the height is 200 × 2.0 = 400 pixels, and
        // with 3.0 it is 600.
        params?.height = (200 * displayMetrics.density).toInt()
        findViewById<FrameLayout?>(R.id.livePlayer)?.layoutParams = params
        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_exit)?.apply {
                visibility = View.GONE
            }
        }
        findViewById<PlayerView?>(R.id.livePlayer)?.apply {
            findViewById<ImageButton?>(R.id.exo_fullscreen_button_enter)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * On Android 7.0 or later with the picture-in-picture feature, enters picture-in-picture;
     * elsewhere it does nothing.
     */
    private fun showPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (packageManager.hasSystemFeature((PackageManager.FEATURE_PICTURE_IN_PICTURE))) {
                // Only Android 8.0 or later accepts parameters; there the window takes the
                // player's current shape, for example 1080 × 608 pixels gives the ratio 1080/608.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && findViewById<PlayerView?>(R.id.livePlayer) != null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    val aspectRatio = Rational(findViewById<FrameLayout>(R.id.livePlayer).width, findViewById<FrameLayout>(R.id.livePlayer).height)
                    val params = PictureInPictureParams.Builder()
                    .setAspectRatio(aspectRatio)
                    .build()
                    this.enterPictureInPictureMode(params)
                } else {
                    // Used on Android 7.x, or when the player view is missing, with the system's
                    // default window shape.
                    this.enterPictureInPictureMode()
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        // Inside picture-in-picture the player fills the small window; on leaving it, portrait is
        // locked again and the normal layout returns.
        if (isInPictureInPictureMode) {
            fullScreen()
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            normalScreen()
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system bars are hidden again each time the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // getActivityName here returns LIVE, so the flags are always applied in this activity.
        if (getActivityName() != ActivityName.HOME) {
            // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes from an edge,
            // instead of showing them again on any touch.
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide the nav bar and status bar
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

}
