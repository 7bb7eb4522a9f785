/*
 * Holds one reading plan as an immutable record: its names, descriptions, day counters, the
 * passage ranges it covers and the verse texts.
 */
package church.statecollege.android.models.biblereading

/**
 * Every field is nullable, so callers must check each value before using it.
 */
data class BibleReadingPlan(
        val type:String?,
        val biblename:String?,
        val planname:String?,
        val plandesc:String?,
        val biblealias:String?,
        val planalias:String?,
        val maxdays: Int?,
        val day: Int?,
        val reading_details: List<ReadingDetails>?,
        val reading: List<Reading>?
)
