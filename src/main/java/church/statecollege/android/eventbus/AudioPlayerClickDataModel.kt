/*
 * Carries a playlist together with a position as one immutable value.
 */
package church.statecollege.android.eventbus

import church.statecollege.android.models.PlayListItem

data class AudioPlayerClickDataModel(val playlist: List<PlayListItem>, val position: Int)
