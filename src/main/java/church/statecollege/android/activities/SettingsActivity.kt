/*
 * Shows the settings screen: it sets the layout, gives the toolbar a localized title and puts a
 * new SettingsFragment into the settings_fragment container.
 */
package church.statecollege.android.activities

import android.os.Bundle

import church.statecollege.android.R
import church.statecollege.android.fragments.SettingsFragment
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.UtilsHelper

class SettingsActivity : BaseActivity() {
    override fun getActivityName(): ActivityName {
        return ActivityName.SETTINGS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_settings)
        super.onCreate(savedInstanceState)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.action_settings)

        // replace swaps out whatever fragment the container already holds, so a recreated activity
        // ends up with one fresh SettingsFragment.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings_fragment, SettingsFragment())
            .commit()
    }

    override fun getShareURL(): String {
        // This screen has no link to share, so it returns an empty string.
        return ""
    }
}
