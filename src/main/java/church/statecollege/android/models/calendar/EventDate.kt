package church.statecollege.android.models.calendar

import java.util.Date

/**
 * Both fields are nullable; callers need a fallback when dateTime is null.
 */
data class EventDate (
    val dateTime: Date?,
    val timeZone: String?
)
