/*
 * Supplies the shared tab screen with its title, share link, screen name and three tab factories.
 * A tab's index in this list is the BIBLE_SELECTION_TAB number a caller sends, so the reading
 * plan's day row opens index 2.
 */
package church.statecollege.android.activities

import church.statecollege.android.R
import church.statecollege.android.fragments.BibleTabFragment
import church.statecollege.android.fragments.ReadingDayTabFragment
import church.statecollege.android.fragments.ReadingPlanTabFragment
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.UtilsHelper

/**
 * BibleReadingPlanActivity's Plan, Bible and Day tabs, in the order of its rows.
 */
class BibleReadingSelectionActivity : SelectionActivity() {
    override val titleId = R.string.bible_reading_plan

    /**
     * Constructor references serve as factories, so each page builds a fresh fragment.
     */
    override val tabs = listOf(
        R.string.plan to ::ReadingPlanTabFragment,
        R.string.bible to ::BibleTabFragment,
        R.string.day to ::ReadingDayTabFragment
    )

    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.reading_plan_share_url) }

    override fun getActivityName(): ActivityName { return ActivityName.READING_PLAN_SELECTION }
}
