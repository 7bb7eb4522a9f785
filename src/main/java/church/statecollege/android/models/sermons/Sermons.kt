/*
 * Wraps a nullable list of Sermon with status and message strings.
 */
package church.statecollege.android.models.sermons

data class Sermons(val success: String?,
                   val message: String?,
                   val messages: String?,
                   val data: List<Sermon>?)
