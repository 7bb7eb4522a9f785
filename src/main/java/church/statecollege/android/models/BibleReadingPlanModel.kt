/*
 * Pairs a reading plan type with a display name and a day count.
 */
package church.statecollege.android.models

data class BibleReadingPlanModel(
        val readingPlanType: BibleReadingPlanType,
        val name: String,
        val maxDays: Int,
)
