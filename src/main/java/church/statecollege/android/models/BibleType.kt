/*
 * Lists Bible translations, each tied to a short string code in value.
 */
package church.statecollege.android.models

enum class BibleType(val value: String?) {
    KING_JAMES_BIBLE("kjb"),
    NEW_INTERNATIONAL_VERSION("niv"),
    RUSSIAN_SYNODAL_VERSION("rsv"),
    UKRAINIAN_BIBLE("ukr")
}
