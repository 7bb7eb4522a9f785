/*
 * Names the three notification kinds, each carrying its string value.
 */
package church.statecollege.android.workers

enum class NotificationType(val value: String) {
    PUSH("push"),
    VERSE_OF_DAY("verse-of-day"),
    BIBLE_READING_PLAN("bible-reading-plan")
}
