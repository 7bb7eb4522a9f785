/*
 * Immutable value with nullable title, slug and avatar strings.
 */
package church.statecollege.android.models.sermons

data class Series(val title: String?, val slug : String?, val avatar: String?)
