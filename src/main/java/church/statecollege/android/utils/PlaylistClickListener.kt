/*
 * A callback for a playlist item click that passes the item along with an optional list and
 * position.
 */
package church.statecollege.android.utils

import church.statecollege.android.models.PlayListItem

interface PlaylistClickListener {
    fun playlistItemClicked(playlist: List<PlayListItem>?, playlistItem: PlayListItem, position: Int?)
}
