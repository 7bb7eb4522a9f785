/*
 * Builds a Retrofit call for the reading-plan chapter of a given day. It sends the plan type,
 * Bible version, day and language to the Bible domain.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.biblereading.BibleReadingPlan
import church.statecollege.android.services.api.BibleReadingRssAPI
import church.statecollege.android.utils.Constants
import java.util.Locale
import retrofit2.Call

class BibleReadingRssService(private val language: String, private val bible: BibleType?, private val planType: BibleReadingPlanType?, private val day: Int?): BaseService() {

    fun createCall(): Call<BibleReadingPlan> {
        // Plan type and version are each lowercased with the English locale and become null when
        // their source is null. Day is passed through unchanged, null included. The arguments must
        // follow getChapter's parameter order.
        return createService(BibleReadingRssAPI::class.java, getBibleDomain()).getChapter(Constants.ZEFANIA_BIBLE_OPTION,
                Constants.ZEFANIA_BIBLE_VIEW_READING_RSS,
                planType?.value?.toString()?.toLowerCase(Locale.ENGLISH),
                bible?.value?.toString()?.toLowerCase(Locale.ENGLISH),
                day,
                Constants.FORMAT_JSON,
                Constants.FORMAT_RAW,
                language)
    }
}
