package church.statecollege.android.models.calendar

import java.util.Date

/**
 * All fields are nullable; an all-day event has a date and no dateTime, so callers fall back to
 * date when dateTime is null.
 */
data class EventDate (
    val dateTime: Date?,
    val date: Date?,
    val timeZone: String?
)
