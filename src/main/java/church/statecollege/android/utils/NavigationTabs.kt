/*
 * Gives each of the thirteen tabs a distinct lowercase string value, for code that must name a tab
 * as text.
 */
package church.statecollege.android.utils

enum class NavigationTabs(val value: String) {
    ARCHIVE("archive"),
    SERMONS("sermons"),
    SONGS("songs"),
    POEMS("poems"),
    CHOIR("choir"),
    BIBLE_CHAPTER("chapter"),
    BIBLE_BOOK("book"),
    BIBLE("bible"),
    READING_PLAN("reading-plan"),
    READING_PLAN_DAY("day"),
    INSTRUMENTAL("instrumental"),
    PASTOR_ARTICLES("pastor"),
    MISSIONARY_ARTICLES("missionary")
}
