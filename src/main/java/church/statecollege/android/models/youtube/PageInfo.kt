/*
 * Holds the total result count and the per-page count; either may be null.
 */
package church.statecollege.android.models.youtube

data class PageInfo (
    val totalResults: Int?,
    val resultsPerPage: Int?
)
