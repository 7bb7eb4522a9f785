/*
 * Describes a profile as six nullable strings, including an image and a url.
 */
package church.statecollege.android.models.articles

data class Profile(
	val id: String?,
	val gender: String?,
	val description: String?,
	val image: String?,
	val url: String?,
	val group: String?
)
