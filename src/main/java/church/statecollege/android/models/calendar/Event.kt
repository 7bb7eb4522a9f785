/*
 * Holds one calendar entry as immutable data, with every field nullable, so any value may be
 * absent.
 */
package church.statecollege.android.models.calendar

import java.util.Date

/**
 * start, end and originalStartTime use EventDate, where either date or dateTime may be null.
 */
data class Event (
    val kind: String?,
    val etag: String?,
    val id: String?,
    val status: String?,
    val htmlLink: String?,
    val created: Date?,
    val updated: Date?,
    val summary: String?,
    val location: String?,
    val start: EventDate?,
    val end: EventDate?,
    val originalStartTime: EventDate?,
    val recurringEventId: String?,
    val iCalUID: String?,
    val sequence: Int?
)
