/*
 * Shows the about-us screen. It sets the layout, then loads the bundled church photo into the main
 * image with Picasso, and titles the toolbar with a localized string. The share link and the
 * activity name it reports are fixed: a localized resource and an enum value.
 */
package church.statecollege.android.activities

import android.os.Bundle
import android.widget.ImageView

import church.statecollege.android.R
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.UtilsHelper

import com.squareup.picasso.Picasso

class AboutUsActivity : BaseActivity() {

    // region LifeCycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_about_us)
        super.onCreate(savedInstanceState)

        Picasso.get().load(R.drawable.church_photo).into(findViewById<ImageView>(R.id.mainChurchImage))

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.about_us)
    }
    // endregion

    // region Class Methods
    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.about_us_share_url) }
    override fun getActivityName(): ActivityName { return ActivityName.ABOUT_US }
    // endregion
}
