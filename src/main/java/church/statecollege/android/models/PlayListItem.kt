/*
 * Holds one playable entry: its navigation tab, id, text fields, thumbnail and file Uris, plus
 * untyped extra data.
 */
package church.statecollege.android.models

import android.net.Uri
import church.statecollege.android.utils.NavigationTabs

data class PlayListItem(
        var type: NavigationTabs,
        var id: String?,
        var title: String?,
        var discription: String?,
        var thumnail: Uri?,
        var fileURL: Uri?,
        var extra: Any?)
