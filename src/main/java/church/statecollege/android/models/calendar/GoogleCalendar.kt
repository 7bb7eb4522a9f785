/*
 * Groups a calendar's metadata with its Event items, and every field, the list included, is
 * nullable.
 */
package church.statecollege.android.models.calendar

import java.util.Date

data class GoogleCalendar (
    val kind: String?,
    val etag: String?,
    val summary: String?,
    val updated: Date?,
    val timeZone: String?,
    val accessRole: String?,
    val nextPageToken: String?,
    val items: List<Event>?
)
