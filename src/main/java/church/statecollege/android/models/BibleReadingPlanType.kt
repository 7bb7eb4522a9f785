/*
 * Lists reading plans, each tied to a short string code in value.
 */
package church.statecollege.android.models

/**
 * Entries keep declaration order, so ordinal and values() follow this list.
 */
enum class BibleReadingPlanType(val value: String?) {
    CHRONOLOGICAL_PLAN("c61"),
    BIOGRAPHICAL_PLAN("bio121"),
    COMPREHENSIVE_PLAN("nt365"),
    NEW_TESTAMENT_PLAN("nt83"),
    OLD_TESTAMENT_PLAN("ot282"),
    OLD_NEW_TESTAMENT_PLAN("otnt365"),
    PROVERBS_PLAN("prov31"),
    SYC_PLAN("SYC15"),
    SURVEY_PLAN("s61"),
    THROUGH_THE_BIBLE_PLAN("ttb"),
    ZEFANIA_PLAN("zef")
}
