/*
 * Holds article items with their optional site and category.
 */
package church.statecollege.android.models.articles

@Suppress("PropertyName")
data class Articles (
        val site :  Site?,
        val category: Category?,
        val items: MutableList<Item>
)
