/*
 * One entry with text fields, a Long date and an Enclosure, all nullable.
 */
package church.statecollege.android.models.radio

data class Song(
        val title: String?,

        val link: String?,

        val description: String?,

        val date: Long?,

        val enclosure: Enclosure?
)
