/*
 * Pairs a nullable BibleType alias with a nullable display name.
 */
package church.statecollege.android.models.bible

import church.statecollege.android.models.BibleType

data class Bible(
    val alias: BibleType?,
    val bibleName: String?
)
