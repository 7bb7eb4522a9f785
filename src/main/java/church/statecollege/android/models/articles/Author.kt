/*
 * Describes an article author, and every field, including the nested profile, may be null.
 */
package church.statecollege.android.models.articles

@Suppress("PropertyName")
data class Author(
        val name: String?,
        val link: String?,
        val avatar: String?,
        val profile: Profile?
)
