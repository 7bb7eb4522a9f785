/*
 * Holds the state of a Bible reading plan screen as LiveData: the selected day, plan type and
 * Bible, the fetched readings and a summary text. The constructor loads the known plans and sets
 * defaults, and setCurrentDay clamps a day against those plans. getReadingPlan asks the repository
 * for one day's readings. A successful reply overwrites the day with the server's value, turns the
 * readings into a list with headers and builds the summary text.
 */
package church.statecollege.android.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import church.statecollege.android.callbacks.BibleReadingServiceCallback
import church.statecollege.android.models.BibleReadingPlanModel
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.biblereading.BibleReadingPlan
import church.statecollege.android.models.biblereading.Reading
import church.statecollege.android.repositories.ReadingPlanRepository
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.UtilsHelper
import retrofit2.Call

class BibleReadingPlanViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Loaded once in init and used only to look up each plan type's day limit.
     */
    private val readingPlanList : List<BibleReadingPlanModel>
    private var day = MutableLiveData<Int>()
    var readingPlan = MutableLiveData<List<Reading>>()
    var planDetails = MutableLiveData<String>()
    var currentBible = MutableLiveData<BibleType>()
    var currentReadingPlan = MutableLiveData<BibleReadingPlanType>()

    init {
        readingPlanList = UtilsHelper.getReadingPlanList(getApplication<Application>().applicationContext)
        day.value = 1
        currentBible.value = AppSettings.getInstance(getApplication<Application>().applicationContext)?.preferredBible ?: BibleType.KING_JAMES_BIBLE
        currentReadingPlan.value =  BibleReadingPlanType.THROUGH_THE_BIBLE_PLAN
    }

    /**
     * Returns the MutableLiveData itself, so readers and writers share one holder.
     */
    val currentDay get() = day

    fun setCurrentDay(requestedDay: Int) {
        // Used when no entry matches the current plan type; if several match, the last one wins.
        var maxDay = 61
        readingPlanList.forEach {
            if (it.readingPlanType == currentReadingPlan.value) {
                maxDay = it.maxDays
            }
        }
        // Only the upper bound is clamped: with maxDays 365, a request for 400 gives 365, while 0
        // or negative values pass through unchanged.
        day.value = if (requestedDay >= maxDay) maxDay else requestedDay
    }

    fun getReadingPlan(language: String, currentBible: BibleType, currentReadingPlan: BibleReadingPlanType, currentDay: Int) {
        ReadingPlanRepository.getReadingPlan(language, currentBible, currentReadingPlan, currentDay, object : BibleReadingServiceCallback{
            override fun onSuccessfulResponse(bibleReadingPlan: BibleReadingPlan) {
                day.value = bibleReadingPlan.day
                bibleReadingPlan.reading?.let {
                    breakUpReadingPlan(it)
                }
                planDetails.value = UtilsHelper.makeReadingPlanSummaryText(getApplication<Application>().applicationContext, bibleReadingPlan.reading_details)
            }
            // Errors are ignored, so every LiveData keeps its previous value.
            override fun onFailureResponse(call: Call<BibleReadingPlan>, t: Throwable) {

            }
        })
    }

    // Inserts a header entry before each new book/chapter group
    private fun breakUpReadingPlan(list: List<Reading>) {
        val updatedList = mutableListOf<Reading>()
        // Starting at -1 forces a header before the first reading, except when its book and
        // chapter are both null, since nulls also map to -1.
        var  previousBook = -1
        var previousChapter = -1
        list.forEach {
            val currentChapter = it.chapter ?: -1
            val currentBook = it.bookNumber ?: -1
            if (previousBook != currentBook || previousChapter != currentChapter) {
                // For readings in book 1, chapters 1, 1 and 2, the result is header, reading,
                // reading, header, reading; each header copies book and chapter and carries -1 and
                // the {HEADER} marker.
                updatedList.add(Reading("", "",  currentBook, currentChapter, -1, "{HEADER}"))
                previousChapter = currentChapter
                previousBook = currentBook
            }
            updatedList.add(it)
        }
        this.readingPlan.value = updatedList
    }


}
