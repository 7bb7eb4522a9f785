/*
 * Supplies the shared toolbar, options menu, back handling and sharing for the app's screens,
 * which subclasses adapt by returning an ActivityName and a share URL. onCreate binds the toolbar,
 * so a subclass must set its layout before calling it. The menu is built from localized strings
 * and then adjusted per screen: the live screen may gain a small-screen item, and the settings
 * screen hides the items that lead elsewhere. Menu selections open settings or the privacy policy,
 * flip the stored language and recreate the screen, or share.
 */
package church.statecollege.android.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import church.statecollege.android.R
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.UtilsHelper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Null until onCreate finds R.id.toolbar in the layout the subclass set; it stays null if that
     * layout has no such view.
     */
    protected var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Initialize toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Every screen but HOME gets the up arrow, which onSupportNavigateUp turns into finishing
        // the activity.
        if (getActivityName() != ActivityName.HOME) {

            //Show the up button on every screen except home
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back only finishes this activity; the default back handling in super is not called, so
        // the user returns to whichever screen started this one.
        this.finish()
    }

    //Handle event for back button on toolbar
    override fun onSupportNavigateUp(): Boolean {
        // Routing the toolbar up arrow through onBackPressed makes both exits behave the same;
        // returning true marks the event handled.
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        val languageItem = menu.findItem(R.id.action_switch_language)
        // The label reads the API language from AppHelper, so any value other than "en", including
        // null, offers English.
        val apiLanguage = AppHelper.getInstance(applicationContext)?.apiLanguage
        if (apiLanguage == "en") {
            //Rephrase this to go to Russian
            languageItem?.setTitle(UtilsHelper.getLocalizedString(this, R.string.switch_to_russian))
        } else {
            //Rephrase this to go to English
            languageItem?.setTitle(UtilsHelper.getLocalizedString(this, R.string.switch_to_english))
        }

        menu.findItem(R.id.action_settings)?.setTitle(UtilsHelper.getLocalizedString(this, R.string.action_settings))
        menu.findItem(R.id.action_privacy_policy)?.setTitle(UtilsHelper.getLocalizedString(this, R.string.action_privacy))

        //The below stuff is for Picture in Picture
        when (getActivityName()) {
            ActivityName.LIVE -> when {
                // The small-screen item stays hidden below API N or on devices without the
                // picture-in-picture feature; otherwise it gets a localized title and is made
                // visible.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> return true
                !packageManager .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) -> return true
                else -> {
                    val item = menu.findItem(R.id.action_small_screen)
                    item?.setTitle(UtilsHelper.getLocalizedString(this, R.string.small_mode))
                    item.isVisible = true

                    return true
                }
            }
            ActivityName.SETTINGS -> {
                // On the settings screen itself, the settings, privacy, language and share items
                // are hidden.
                menu.findItem(R.id.action_settings)?.isVisible = false
                menu.findItem(R.id.action_privacy_policy)?.isVisible = false
                menu.findItem(R.id.action_switch_language)?.isVisible = false
                menu.findItem(R.id.action_share)?.isVisible = false
            }
            else -> {
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Falls back to "en" when AppSettings or its stored value is null; any other value selects
        // the second privacy-policy page.
        val preferredLanguage = AppSettings.getInstance(applicationContext)?.preferredLanguage ?: "en"

        item?.let {
            when (it.itemId) {
                R.id.action_settings -> {
                    // starting new activity
                    startActivity(Intent(this, SettingsActivity::class.java))
                    return true
                }

                R.id.action_privacy_policy -> {
                    // opening privacy policy
                    val url = if (preferredLanguage == "en") "https://www.iubenda.com/privacy-policy/20559887" else "https://www.iubenda.com/privacy-policy/28440017"

                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                    return true
                }

                R.id.action_switch_language -> {
                    // Only "ru" switches to "en"; any other stored value, including null, switches
                    // to "ru". recreate() then rebuilds the screen so its text and menu titles
                    // pick up the new language.
                    when (AppSettings.getInstance(applicationContext)?.preferredLanguage) {
                        "ru" -> {
                            AppSettings.getInstance(applicationContext)?.preferredLanguage = "en"
                        }
                        else -> {
                            AppSettings.getInstance(applicationContext)?.preferredLanguage = "ru"
                        }
                    }
                    recreate()
                    return true
                }

                R.id.action_share -> {
                    share()
                    return true
                }

                else -> return super.onOptionsItemSelected(item)
            }
        }

        // Reached only when item is null, because every branch of the when above returns.
        return super.onOptionsItemSelected(item)
    }

    abstract fun getActivityName(): ActivityName

    /**
     * Get the URL to share according to the current activity
     * @return The URL to be shared
     */
    abstract fun getShareURL(): String

    /**
     * Sends the subclass's share URL as plain text with a localized subject, and always shows the
     * chooser rather than going straight to a default app.
     */
    protected fun share() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getShareURL())
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, UtilsHelper.getLocalizedString(this, R.string.check_out))
        startActivity(Intent.createChooser(sharingIntent, UtilsHelper.getLocalizedString(this, R.string.share)))
    }
}
