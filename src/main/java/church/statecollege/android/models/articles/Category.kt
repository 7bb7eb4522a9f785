/*
 * Describes an article category, and every field is a nullable string.
 */
package church.statecollege.android.models.articles

/**
 * ordering is a String, so comparing values sorts them as text, and "10" comes before "9".
 */
@Suppress("PropertyName")
data class Category (val id: String?,
                     val alias: String?,
                     val link: String?,
                     val name: String?,
                     val description: String?,
                     val image: String?,
                     val extraFieldsGroup: String?,
                     val ordering: String?,
                     val parent: String?
)
