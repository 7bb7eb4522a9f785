/*
 * Pairs a NavigationTabs value with a playlist in one immutable value, so both travel together.
 */
package church.statecollege.android.eventbus

import church.statecollege.android.models.PlayListItem
import church.statecollege.android.utils.NavigationTabs

data class AudioPlaylistDataModel(val navigationTabs: NavigationTabs, val playlist: List<PlayListItem>)
