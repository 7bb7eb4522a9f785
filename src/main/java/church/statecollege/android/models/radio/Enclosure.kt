/*
 * Pairs a nullable media URL with its nullable type string.
 */
package church.statecollege.android.models.radio

data class Enclosure (
    val url: String?,
    val type: String?
)
