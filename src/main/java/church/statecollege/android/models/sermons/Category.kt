/*
 * Immutable value holding a category's nullable title and slug.
 */
package church.statecollege.android.models.sermons

data class Category(val title: String?, val slug : String?)
