/*
 * Groups one YouTube item's details: publish time as a Date, channel, title, description,
 * thumbnails, playlist ID and position, and resource ID; every field is nullable.
 */
package church.statecollege.android.models.youtube

import java.util.Date

data class Snippet (
    val publishedAt: Date?,
    val channelId: String?,
    val title: String?,
    val description: String?,
    val thumbnails: Thumbnails?,
    val channelTitle: String?,
    val playlistId: String?,
    val position: Int?,
    val resourceId: ResourceId?
)
