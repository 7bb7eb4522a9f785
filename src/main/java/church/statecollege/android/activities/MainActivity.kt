/*
 * Builds the app's home screen: a navigation drawer plus a column of cards, each filled from a
 * separate LiveData stream in MainActivityViewModel. onCreate reads the preferred Bible, reading
 * plan and API language once and stores them in fields. It then localizes and filters the drawer
 * menu, wires swipe-to-refresh and the five observers, and triggers the first load. getCardData is
 * the single entry point for loading: it fires five independent view-model requests, and each
 * answer updates one card and stops the refresh spinner. onDestroy detaches the refresh listener
 * and the same lazily built drawer toggle that onCreate attached.
 */
package church.statecollege.android.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import church.statecollege.android.R
import church.statecollege.android.cards.MissionaryNewsCard
import church.statecollege.android.cards.RecentServicesCard
import church.statecollege.android.cards.TodaysBibleReadingCard
import church.statecollege.android.cards.UpcomingEventsCard
import church.statecollege.android.cards.VerseOfDayCard
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.MainActivityViewModel

import com.google.android.material.navigation.NavigationView

import java.util.Calendar

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Obtained in onCreate before any observer or request uses it; getCardData and every observer
     * need it already set.
     */
    private lateinit var viewModel: MainActivityViewModel

    /**
     * Container holding the cards; observers search only inside it, so card ids must live under
     * R.id.cardLayout.
     */
    private lateinit var layout: LinearLayout
    /**
     * Read once in onCreate and passed to the verse, reading-plan, article and event requests; it
     * falls back to "en" when AppHelper gives nothing.
     */
    private lateinit var language: String
    /**
     * Kept in a field so onDestroy can detach and null the same listener that onCreate attached.
     */
    private var onRefreshListener: OnRefreshListener? = null
    /**
     * Preferred Bible taken from settings in onCreate; observers read it when data arrives, so a
     * settings change only shows after the activity is created again.
     */
    private lateinit var bible: BibleType
    /**
     * Preferred reading plan, fixed at onCreate like bible; used both for the request and when
     * drawing the reading-plan card.
     */
    private lateinit var plan: BibleReadingPlanType

    /**
     * Share link points at this app's Play Store page, built from the running package name so each
     * build flavor shares its own listing.
     */
    override fun getShareURL(): String {
        return "http://play.google.com/store/apps/details?id=$packageName"
    }

    /**
     * The content view is set before the base onCreate rather than after it; keep this order,
     * because toolbar is read straight after the base call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        super.onCreate(savedInstanceState)
        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.app_name)

        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)

        // Missing settings fall back to the King James Bible and the through-the-Bible plan, so
        // bible and plan are never left uninitialized.
        val appSettings = AppSettings.getInstance(applicationContext)
        bible = appSettings?.preferredBible ?: BibleType.KING_JAMES_BIBLE
        plan = appSettings?.preferredReadingPlan ?: BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN

        val appHelper = AppHelper.getInstance(applicationContext)
        language = appHelper?.apiLanguage ?: "en"

        // Must run after setContentView, since the layout is looked up in the inflated view tree.
        layout = findViewById(R.id.cardLayout)

        // This first read builds the lazy toggle, which itself needs the drawer and toolbar to
        // exist already.
        val drawerToggle = toggle

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer != null) {
            drawer.addDrawerListener(drawerToggle)
        }

        // Syncs the hamburger icon with the drawer's current open or closed state after the toggle
        // is attached.
        drawerToggle.syncState()

        // drawer menus
        val navigationDrawerView = findViewById<NavigationView>(R.id.nav_view)
        if (navigationDrawerView != null) {
            // Routes drawer taps to onNavigationItemSelected below.
            navigationDrawerView.setNavigationItemSelectedListener(this)
        }

        // Each block below replaces one menu item's title with a localized string and is skipped
        // when the view, menu or item is missing, so a layout without that id does not fail here.
        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navLiveMenuItem = menu.findItem(R.id.nav_live)
                if (navLiveMenuItem != null) {
                    navLiveMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.live)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navAudioArchiveMenuItem = menu.findItem(R.id.nav_audio_archive)
                if (navAudioArchiveMenuItem != null) {
                    navAudioArchiveMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.audio)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navVideoArchiveMenuItem = menu.findItem(R.id.nav_video_archive)
                if (navVideoArchiveMenuItem != null) {
                    navVideoArchiveMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.video)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navRadioMenuItem = menu.findItem(R.id.nav_radio)
                if (navRadioMenuItem != null) {
                    navRadioMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.radio)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navBibleMenuItem = menu.findItem(R.id.nav_bible)
                if (navBibleMenuItem != null) {
                    navBibleMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.bible)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navBibleReadingMenuItem = menu.findItem(R.id.nav_bible_reading_plan)
                if (navBibleReadingMenuItem != null) {
                    navBibleReadingMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.bible_reading_plan)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navAboutMenuItem = menu.findItem(R.id.nav_about_us)
                if (navAboutMenuItem != null) {
                    navAboutMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.about_us)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navCalendarMenuItem = menu.findItem(R.id.nav_calendar)
                if (navCalendarMenuItem != null) {
                    navCalendarMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.calendar)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navMapMenuItem = menu.findItem(R.id.nav_map)
                if (navMapMenuItem != null) {
                    navMapMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.map)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navArticlesMenuItem = menu.findItem(R.id.nav_articles)
                if (navArticlesMenuItem != null) {
                    navArticlesMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.articles)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navMagazinePearlMenuItem = menu.findItem(R.id.nav_magazine_pearl)
                if (navMagazinePearlMenuItem != null) {
                    navMagazinePearlMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.magazine)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navContactUsMenuItem = menu.findItem(R.id.nav_contact_us)
                if (navContactUsMenuItem != null) {
                    navContactUsMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.contact)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                // Section header shares R.string.bible with the nav_bible item, so both show the
                // same localized word.
                val navBibleSectionMenuItem = menu.findItem(R.id.nav_bible_section)
                if (navBibleSectionMenuItem != null) {
                    navBibleSectionMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.bible)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navMediaSectionMenuItem = menu.findItem(R.id.nav_media_section)
                if (navMediaSectionMenuItem != null) {
                    navMediaSectionMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.media_section)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navMiscSectionMenuItem = menu.findItem(R.id.nav_misc_section)
                if (navMiscSectionMenuItem != null) {
                    navMiscSectionMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.miscellaneous)
                }
            }
        }

        if (navigationDrawerView != null) {
            val menu = navigationDrawerView.menu
            if (menu != null) {
                val navDonateMenuItem = menu.findItem(R.id.nav_donate)
                if (navDonateMenuItem != null) {
                    navDonateMenuItem.title = UtilsHelper.getLocalizedString(this, R.string.donate)
                }
            }
        }

        // A swipe reruns the full five-request load; the spinner is cleared by whichever observer
        // fires next.
        onRefreshListener = OnRefreshListener { getCardData() }

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(onRefreshListener)
        }

        // Each observer fills one card and then turns the spinner off, so the spinner stops on the
        // first of the five answers, not after all of them arrive.
        viewModel.verseOfDayLiveData
            .observe(this, { day ->
                val verseOfDayCard = layout.findViewById<VerseOfDayCard>(R.id.verseOfDayCard)
                // Uses the bible field as it stands when the data arrives, not the value passed
                // with the request.
                verseOfDayCard.setData(day, bible)

                val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
                refreshLayout.isRefreshing = false
            })

        viewModel.bibleReadingPlanLiveData
            .observe(this, { readingPlan ->
                val todaysBibleReading = layout.findViewById<TodaysBibleReadingCard>(R.id.todaysReadingCard)
                // The card gets both bible and plan so it can render the reading in the chosen
                // translation and plan.
                todaysBibleReading.setData(readingPlan, bible, plan)

                val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
                refreshLayout.isRefreshing = false
            })

        viewModel.youTubeVideosLiveData
            .observe(this, { videos ->
                val recentServicesCard = layout.findViewById<RecentServicesCard>(R.id.recentServicesCard)
                recentServicesCard.setData(videos)

                val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
                refreshLayout.isRefreshing = false
            })

        viewModel.articlesLiveData
            .observe(this, { articles ->
                val missionaryCard = layout.findViewById<MissionaryNewsCard>(R.id.missionaryCard)
                missionaryCard.setData(articles)

                val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
                refreshLayout.isRefreshing = false
            })

        viewModel.calendarLiveData
            .observe(this, { calendar ->
                val upcomingEventsCard = layout.findViewById<UpcomingEventsCard>(R.id.upcomingEventsCard)
                upcomingEventsCard.setData(calendar)

                val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
                refreshLayout.isRefreshing = false
            })

        // Visibility is applied after the titles, so hidden items keep their localized titles even
        // though they are not shown.
        setDrawerMenus()
        // Initial load; the observers above are already registered, so the first answers are not
        // missed.
        getCardData()
    }

    /**
     * Fires five independent requests whose results come back through the LiveData streams
     * observed in onCreate; no order between them is assumed.
     */
    private fun getCardData() {
        viewModel.getVerseOfDay(language, bible)

        // The trailing null is passed through unchanged; its meaning lies inside the view model.
        viewModel.getReadingPlan(language, bible, plan, null)

        // The playlist id comes from resources, so each build can point at its own channel
        // archive.
        val youtubeListId = resources.getString(R.string.youtube_archive_playlist_id)
        viewModel.getYouTubeVideos(youtubeListId)

        // The second argument is passed as the literal 1 on every load, including refreshes.
        viewModel.getArticles(language, 1)

        // Calendar.getInstance gives the current date and time in the default zone, so "upcoming"
        // is measured from the moment of each load.
        val calendar = Calendar.getInstance()
        viewModel.getUpcomingEvents(language, calendar)
    }

    /**
     * Teardown runs before super.onDestroy while the views can still be found.
     */
    override fun onDestroy() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshMainView)
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null)
        }
        // Clearing the field drops the last reference held here to the lambda that captures this
        // activity.
        onRefreshListener = null

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer != null) {
            // Removes the same toggle instance added in onCreate; the lazy delegate guarantees it
            // is that object.
            drawer.removeDrawerListener(toggle)
        }

        super.onDestroy()
    }

    /**
     * The first read builds the ActionBarDrawerToggle bound to the drawer and the base class's
     * toolbar; later reads return the same object, so onDestroy removes the listener it added.
     */
    private val toggle by lazy {
        ActionBarDrawerToggle(
            this, findViewById(R.id.drawer_layout), toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
    }

    /**
     * Tells the base class which screen this is, as HOME.
     */
    override fun getActivityName(): ActivityName {
        return ActivityName.HOME
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it fall through to the
     * default behavior.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shows or hides each navigation entry from a boolean resource, so builds can switch features
     * on or off without code changes. Unlike the title blocks in onCreate, every item looked up
     * here is expected to exist. Section headers are not toggled.
     */
    private fun setDrawerMenus() {
        val menu = findViewById<NavigationView>(R.id.nav_view).menu

        val navLiveMenuItem = menu.findItem(R.id.nav_live)
        navLiveMenuItem.isVisible = resources.getBoolean(R.bool.show_live_menu)
        val navAudioArchiveMenuItem = menu.findItem(R.id.nav_audio_archive)
        navAudioArchiveMenuItem.isVisible = resources.getBoolean(R.bool.show_audio_menu)
        val navVideoArchiveMenuItem = menu.findItem(R.id.nav_video_archive)
        navVideoArchiveMenuItem.isVisible = resources.getBoolean(R.bool.show_video_menu)
        val navRadioMenuItem = menu.findItem(R.id.nav_radio)
        navRadioMenuItem.isVisible = resources.getBoolean(R.bool.show_radio_menu)
        val navBibleMenuItem = menu.findItem(R.id.nav_bible)
        navBibleMenuItem.isVisible = resources.getBoolean(R.bool.show_bible_menu)
        val navBiblePlanMenuItem = menu.findItem(R.id.nav_bible_reading_plan)
        navBiblePlanMenuItem.isVisible = resources.getBoolean(R.bool.show_bible_reading_menu)
        val navAboutUsMenuItem = menu.findItem(R.id.nav_about_us)
        navAboutUsMenuItem.isVisible = resources.getBoolean(R.bool.show_about_us_menu)
        val navCalendarMenuItem = menu.findItem(R.id.nav_calendar)
        navCalendarMenuItem.isVisible = resources.getBoolean(R.bool.show_calendar_menu)

        val navMapMenuItem = menu.findItem(R.id.nav_map)
        navMapMenuItem.isVisible = resources.getBoolean(R.bool.show_map_menu)
        val navArticlesMenuItem = menu.findItem(R.id.nav_articles)
        navArticlesMenuItem.isVisible = resources.getBoolean(R.bool.show_articles_menu)
        val navMagazinePearlMenuItem = menu.findItem(R.id.nav_magazine_pearl)
        navMagazinePearlMenuItem.isVisible = resources.getBoolean(R.bool.show_magazine_menu)
        val navContactUsMenuItem = menu.findItem(R.id.nav_contact_us)
        navContactUsMenuItem.isVisible = resources.getBoolean(R.bool.show_contact_us_menu)
        val navDonateMenuItem = menu.findItem(R.id.nav_donate)
        // The donate entry is controlled by the show_paypal_menu flag.
        navDonateMenuItem.isVisible = resources.getBoolean(R.bool.show_paypal_menu)
    }

    /**
     * The suppression covers lint's check for an intent whose type and data are both set, as in
     * the contact branch.
     */
    @SuppressLint("IntentReset")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_live -> {
                startActivity(Intent(this, LiveActivity::class.java))
            }
            R.id.nav_audio_archive -> {
                startActivity(Intent(this, AudioActivity::class.java))
            }
            R.id.nav_video_archive -> {
                startActivity(Intent(this, VideoActivity::class.java))
            }
            R.id.nav_radio -> {
                startActivity(Intent(this, RadioActivity::class.java))
            }
            // Settings are read again at tap time instead of using the bible field, so this uses
            // the current preference.
            R.id.nav_bible -> {
                val settings = AppSettings.getInstance(applicationContext)
                val preferredBible = settings?.preferredBible ?: BibleType.KING_JAMES_BIBLE

                val bibleIntent = Intent(this, BibleActivity::class.java)
                // The enum travels as its toString form, so the receiving activity has to parse
                // that same form.
                bibleIntent.putExtra(Constants.BIBLE, preferredBible.toString())
                // Opens at book 1, chapter 1, verse 1 on every tap.
                bibleIntent.putExtra(Constants.BIBLE_BOOK, 1)
                bibleIntent.putExtra(Constants.BIBLE_CHAPTER, 1)
                bibleIntent.putExtra(Constants.BIBLE_VERSE, 1)
                startActivity(bibleIntent)
            }
            R.id.nav_bible_reading_plan -> {
                val settings = AppSettings.getInstance(applicationContext)
                val preferredBible = settings?.preferredBible ?: BibleType.KING_JAMES_BIBLE
                // Same defaults as onCreate when settings are unavailable.
                val readingPlan = settings?.preferredReadingPlan ?: BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN

                val readingPlanIntent = Intent(this, BibleReadingPlanActivity::class.java)
                readingPlanIntent.putExtra(Constants.BIBLE, preferredBible.toString())
                readingPlanIntent.putExtra(Constants.BIBLE_READING_PLAN, readingPlan.toString())
                startActivity(readingPlanIntent)
            }
            R.id.nav_about_us -> {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
            R.id.nav_calendar -> {
                startActivity(Intent(this, CalendarActivity::class.java))
            }
            R.id.nav_map -> {
                startActivity(Intent(this, MapsActivity::class.java))
            }
            R.id.nav_articles -> {
                startActivity(Intent(this, ArticlesActivity::class.java))
            }
            R.id.nav_magazine_pearl -> {
                startActivity(Intent(this, MagazineActivity::class.java))
            }
            R.id.nav_contact_us -> {
                val recipientEmail = resources.getString(R.string.contact_email)

                // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.type = "text/plain"
                emailIntent.data = Uri.parse("mailto:$recipientEmail") // only email apps should handle this
                // The recipient is also put in EXTRA_EMAIL, and a fixed BCC is added.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipientEmail))
                emailIntent.putExtra(Intent.EXTRA_BCC, arrayOf("feedback@mail.example"))
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    UtilsHelper.getLocalizedString(this, R.string.email_subject)
                )
                // The body starts empty; only the subject is prefilled with a localized string.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                // A chooser is always shown with a localized title, even if only one email app is
                // installed.
                startActivity(
                    Intent.createChooser(
                        emailIntent, UtilsHelper.getLocalizedString(
                            this, R.string.email_title
                        )
                    )
                )
            }
            R.id.nav_donate -> {
                // Any exception from reading the URL or starting the viewer is dropped, for
                // example when no app can open the link, so the tap simply does nothing beyond
                // closing the drawer.
                try {
                    val url = resources.getString(R.string.paypal_donate_url)
                    val donateIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(donateIntent)
                } catch (ex: Exception) {
                    // ignore
                }
            }
            else -> {}
        }

        // Runs for every item, including unknown ids, so the drawer always closes after a tap.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView the tap was handled and the item is shown as
        // selected.
        return true
    }
}
