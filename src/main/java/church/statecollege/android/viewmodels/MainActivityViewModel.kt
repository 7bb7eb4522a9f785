/*
 * Fetches the data behind the main screen's cards (verse of the day, Bible reading plan, videos,
 * articles and upcoming events) and exposes each result through its own LiveData. Each fetch
 * method first reads a boolean resource and does nothing when that flag is false, so the matching
 * LiveData then never gets a value. When the flag is true, it hands a repository an anonymous
 * callback whose success branch writes the result into the LiveData. The failure branches are
 * empty, so an earlier value stays in place. The five methods share no state and can be called in
 * any order.
 */
package church.statecollege.android.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import church.statecollege.android.R
import church.statecollege.android.callbacks.ArticlesServiceCallback
import church.statecollege.android.callbacks.BibleReadingServiceCallback
import church.statecollege.android.callbacks.CalendarServiceCallback
import church.statecollege.android.callbacks.VerseOfDayServiceCallBack
import church.statecollege.android.callbacks.YouTubeServiceCallback
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.articles.Articles
import church.statecollege.android.models.bible.VerseOfDay
import church.statecollege.android.models.biblereading.BibleReadingPlan
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.models.youtube.YouTubeVideos
import church.statecollege.android.repositories.ArticlesRepository
import church.statecollege.android.repositories.CalendarRepository
import church.statecollege.android.repositories.ReadingPlanRepository
import church.statecollege.android.repositories.VerseOfDayCardViewRepository
import church.statecollege.android.repositories.YouTubeRepository

import java.util.Calendar

import retrofit2.Call

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * These fields are written with value, which LiveData accepts only on the main thread, so the
     * repository callbacks below must arrive on it.
     */
    val verseOfDayLiveData: MutableLiveData<VerseOfDay> = MutableLiveData()
    val bibleReadingPlanLiveData: MutableLiveData<BibleReadingPlan> = MutableLiveData()
    val youTubeVideosLiveData: MutableLiveData<YouTubeVideos> = MutableLiveData()
    val articlesLiveData: MutableLiveData<Articles> = MutableLiveData()
    val calendarLiveData: MutableLiveData<GoogleCalendar> = MutableLiveData()

    fun getVerseOfDay(language: String, bible: BibleType) {
        val context = getApplication<Application>().applicationContext
        // If show_bible_menu is false, no request is made and verseOfDayLiveData is left
        // untouched.
        if (context.resources.getBoolean(R.bool.show_bible_menu)) {
            VerseOfDayCardViewRepository.getVerseOfDay(language, bible, object : VerseOfDayServiceCallBack {
                override fun onSuccessfulResponse(verseOfDay: VerseOfDay) {
                    verseOfDayLiveData.value = verseOfDay
                }

                override fun onFailureResponse(call: Call<VerseOfDay>, t: Throwable) {
                }
            })
        }
    }

    /**
     * currentDay may be null; it is passed to the repository unchanged, and this method does not
     * interpret it.
     */
    fun getReadingPlan(language: String, currentBible: BibleType, currentReadingPlan: BibleReadingPlanType, currentDay: Int?) {
        val context = getApplication<Application>().applicationContext
        if (context.resources.getBoolean(R.bool.show_bible_reading_menu)) {
            ReadingPlanRepository.getReadingPlan(language, currentBible, currentReadingPlan, currentDay, object : BibleReadingServiceCallback{
                override fun onSuccessfulResponse(bibleReadingPlan: BibleReadingPlan) {
                    bibleReadingPlanLiveData.value = bibleReadingPlan
                }

                override fun onFailureResponse(call: Call<BibleReadingPlan>, t: Throwable) {
                }

            })
        }
    }

    /**
     * The playlist id and the fixed 4 go to the repository unchanged; the whole YouTubeVideos
     * value replaces the previous one.
     */
    fun getYouTubeVideos(playlistId: String) {
        val context = getApplication<Application>().applicationContext
        if (context.resources.getBoolean(R.bool.show_video_menu)) {
            YouTubeRepository.getVideos(playlistId, object : YouTubeServiceCallback {
                override fun onSuccessfulResponse(youTubeVideos: YouTubeVideos) {
                    youTubeVideosLiveData.value = youTubeVideos
                }

                override fun onFailureResponse(call: Call<YouTubeVideos>, t: Throwable) {
                }
            }, 4)
        }
    }

    /**
     * position and the fixed 100 are passed through unchanged; each success replaces
     * articlesLiveData's value rather than appending to it.
     */
    fun getArticles(language: String, position: Int) {
        val context = getApplication<Application>().applicationContext
        if (context.resources.getBoolean(R.bool.show_articles_menu)) {
            ArticlesRepository.getArticles(language, position, object : ArticlesServiceCallback {
                override fun onSuccessfulResponse(articles: Articles) {
                    articlesLiveData.value = articles
                }

                override fun onFailureResponse(call: Call<Articles>, t: Throwable) {
                }

            }, 100)
        }
    }

    /**
     * calendar is not read here; it is forwarded to the repository together with the fixed 3.
     */
    fun getUpcomingEvents(language: String, calendar: Calendar) {
        val context = getApplication<Application>().applicationContext
        if (context.resources.getBoolean(R.bool.show_calendar_menu)) {
            CalendarRepository.getCalendar(language, object : CalendarServiceCallback {
                // The callback receives a nullable calendar, so calendarLiveData can be set to
                // null and observers must handle that.
                override fun onSuccessfulResponse(googleCalendar: GoogleCalendar?) {
                    calendarLiveData.value = googleCalendar
                }

                override fun onFailureResponse(call: Call<GoogleCalendar>, t: Throwable) {
                }
            }, calendar, 3)
        }
    }
}
