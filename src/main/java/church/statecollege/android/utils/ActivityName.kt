/*
 * Maps each app screen to a fixed lowercase key held in value. A key can differ from its constant
 * name: READING_PLAN maps to bible_reading_plan.
 */
package church.statecollege.android.utils

enum class ActivityName(val value: String) {

    HOME("home"),
    CALENDAR("calendar"),
    ABOUT_US("about_us"),
    MAP("map"),
    LIVE("live"),
    VIDEO("video"),
    AUDIO("audio"),
    BIBLE("bible"),
    READING_PLAN("bible_reading_plan"),
    READING_PLAN_SELECTION("reading_plan_selection"),
    BIBLE_SELECTION("bible_selection"),
    RADIO("radio"),
    ARTICLES("articles"),
    ARTICLE_DETAILS("article_details"),
    MAGAZINE("magazine"),
    SETTINGS("settings"),
    CONTACT("contact")

}
