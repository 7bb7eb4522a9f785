/*
 * Names a site; name is the only field here that cannot be null.
 */
package church.statecollege.android.models.articles

data class Site(
	val url: String?,
	val name: String
)
