/*
 * Immutable speaker profile in which every field is nullable except website.
 */
package church.statecollege.android.models.sermons

data class Speaker(val title: String?,
                   val slug: String?,
                   val pic: String?,
                   val intro: String?,
                   val bio: String?,
                   val website: String)
