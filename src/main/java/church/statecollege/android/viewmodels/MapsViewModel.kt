/*
 * Turns calendar events into service-time labels and, separately, requests driving directions to
 * the church. getCalendarEvents publishes the whole calendar to eventList, then walks its timed
 * items. It sorts each one by the weekday and half of day it starts in, and writes a label built
 * by getFormat into the Friday, Sunday-morning or Sunday-evening LiveData. getDirections builds a
 * Directions API request from app resources and posts the returned routes to routeArray. The two
 * flows share no state.
 */
package church.statecollege.android.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import church.statecollege.android.R
import church.statecollege.android.callbacks.CalendarServiceCallback
import church.statecollege.android.models.calendar.Event
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.repositories.CalendarRepository
import church.statecollege.android.utils.AppHelper

import com.google.maps.DirectionsApi
import com.google.maps.GeoApiContext
import com.google.maps.PendingResult
import com.google.maps.model.DirectionsResult
import com.google.maps.model.DirectionsRoute
import com.google.maps.model.LatLng
import com.google.maps.model.TravelMode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call

class MapsViewModel(application: Application) : AndroidViewModel(application) {
    val eventList: MutableLiveData<GoogleCalendar> = MutableLiveData()
    /**
     * Each of these three holds only the label of the last matching event in the response, because
     * a later match in the items list overwrites an earlier one.
     */
    val weekDayService: MutableLiveData<String> = MutableLiveData()
    val sundayMorningService: MutableLiveData<String> = MutableLiveData()
    val sundayEveningService: MutableLiveData<String> = MutableLiveData()
    val routeArray: MutableLiveData<Array<DirectionsRoute>> = MutableLiveData()

    fun getCalendarEvents(language: String) {
        val callback: CalendarServiceCallback
        callback = object : CalendarServiceCallback {
            override fun onSuccessfulResponse(googleCalendar: GoogleCalendar?) {
                // eventList is set before any parsing, even when the response is null, so its
                // observers see null while the service-time fields keep their old values.
                eventList.value = googleCalendar
                googleCalendar?.let { googleCalendar ->
                    val calendar = java.util.Calendar.getInstance()
                    val items = googleCalendar.items
                    if (items != null) {
                        for (item in items) {
                            // An all-day event has no time, so it gives no service time.
                            calendar.time = item.start?.dateTime ?: continue
                            // Only Friday and Sunday starts are used, and other weekdays fall
                            // through with no effect. A Sunday start at 10:30 has AM_PM equal to
                            // AM and goes to sundayMorningService; one at 18:00 (noon onward
                            // counts as PM) goes to sundayEveningService.
                            when (calendar.get(java.util.Calendar.DAY_OF_WEEK)) {
                                java.util.Calendar.FRIDAY -> {
                                    weekDayService.value = getFormat(item, language)
                                }
                                java.util.Calendar.SUNDAY -> {
                                    if (calendar.get(java.util.Calendar.AM_PM) == java.util.Calendar.AM) {
                                        sundayMorningService.value = getFormat(item, language)
                                    } else {
                                        sundayEveningService.value = getFormat(item, language)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailureResponse(call: Call<GoogleCalendar>, t: Throwable) {
            }
        }
        val calendar = Calendar.getInstance()
        // The current time and the fixed 5 are forwarded to the repository, which decides which
        // events come back.
        CalendarRepository.getCalendar(language, callback, calendar, 5)
    }

    private fun getFormat(item: Event, language: String): String {
        // The Locale is built from the bare language code, so day and AM/PM names follow that
        // language.
        val locale = Locale(language)
        // With language "en", a Sunday event from 10:30 to 12:00 gives
        // "Sun, 10:30 AM - 12:00 PM".
        val day = SimpleDateFormat("EEE", locale).format(item.start?.dateTime)
        val hrAndMin = SimpleDateFormat("h:mm aa", locale).format(item.start?.dateTime)
        val endTime = SimpleDateFormat("h:mm aa", locale).format(item.end?.dateTime)
        return "$day, $hrAndMin - $endTime"
    }

    /**
     * originCoords takes precedence; originAddress, which defaults to "New York, ny", is used only
     * when no coordinates are given.
     */
    fun getDirections(originAddress: String? = "New York, ny", originCoords: LatLng?) {
        try {
            val context = getApplication<Application>().applicationContext
            val appHelper = AppHelper.getInstance(context)
            // Falls back to English when there is no AppHelper instance or the chain otherwise
            // yields null.
            val language = appHelper?.apiLanguage ?: Locale.ENGLISH.language
            val destinationAddress = context.resources.getString(R.string.church_address)
            // The API key and the destination both come from string resources, so changing them
            // needs no code edit.
            val geoApiContext = GeoApiContext().setApiKey(context.resources.getString(R.string.google_developer_key))
            val req = DirectionsApi.newRequest(geoApiContext)
            req.language(language)
            req.destination(destinationAddress)
            req.mode(TravelMode.DRIVING)

            if (originCoords != null) {
                req.origin(originCoords)
            } else {
                req.origin(originAddress)
            }
            // The response arrives on the client's own thread, off the main thread, and is posted
            // to it. A failure, like any exception caught below, leaves routeArray at its previous
            // value.
            req.setCallback(object : PendingResult.Callback<DirectionsResult> {
                // result.routes may be an empty array, which observers receive as-is.
                override fun onResult(result: DirectionsResult) { routeArray.postValue(result.routes) }

                override fun onFailure(e: Throwable) {}
            })
        } catch (e: Exception) {
        }
    }
}
