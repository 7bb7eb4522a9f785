/*
 * Fills the shared tab screen for the Bible reader with its title, share link, screen name and the
 * Bible, Book and Chapter tab factories.
 */
package church.statecollege.android.activities

import church.statecollege.android.R
import church.statecollege.android.fragments.BibleBookTabFragment
import church.statecollege.android.fragments.BibleChapterTabFragment
import church.statecollege.android.fragments.BibleTabFragment
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.UtilsHelper

/**
 * BibleActivity's Bible, Book and Chapter tabs, in the order of its rows.
 */
class BibleSelectionActivity : SelectionActivity() {
    override val titleId = R.string.bible

    /**
     * These indexes are what callers send as BIBLE_SELECTION_TAB: the Bible row opens 0 and the
     * chapter row opens 2.
     */
    override val tabs = listOf(
        R.string.bible to ::BibleTabFragment,
        R.string.book to ::BibleBookTabFragment,
        R.string.chapter to ::BibleChapterTabFragment
    )

    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.bible_share_url) }

    override fun getActivityName(): ActivityName { return ActivityName.BIBLE_SELECTION }
}
