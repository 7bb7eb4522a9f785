/*
 * Couples a display text with a numeric Long value; either may be null.
 */
package church.statecollege.android.models.googledirections

data class Label(
    val text: String?,
    val value: Long?
)
