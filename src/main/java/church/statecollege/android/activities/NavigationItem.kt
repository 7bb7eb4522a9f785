/*
 * Immutable value pairing a navigation title and tab with a playlist string and list position.
 */
package church.statecollege.android.activities

import church.statecollege.android.utils.NavigationTabs

data class NavigationItem (
    val title: CharSequence,
    val tab: NavigationTabs,
    val playlist: String,
    val position: Int
)
