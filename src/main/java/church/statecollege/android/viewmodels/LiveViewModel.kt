/*
 * Finds the next service in the calendar and runs a countdown to it. It publishes days, hours,
 * minutes and seconds as strings and sets liveLiveData to true when the countdown ends or when no
 * countdown is started. getNextLiveEvent fetches events and hands the first matching one to
 * countDownTime. countDownTime owns the single CountDownTimer, which onCleared cancels.
 */
package church.statecollege.android.viewmodels

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import church.statecollege.android.callbacks.CalendarServiceCallback
import church.statecollege.android.models.calendar.Event
import church.statecollege.android.models.calendar.GoogleCalendar
import church.statecollege.android.repositories.CalendarRepository
import java.util.Calendar
import java.util.concurrent.TimeUnit
import retrofit2.Call

class LiveViewModel : ViewModel() {

    val daysLiveData = MutableLiveData<String>()
    val hoursLiveData = MutableLiveData<String>()
    val minutesLiveData = MutableLiveData<String>()
    val secondsLiveData = MutableLiveData<String>()
    val liveLiveData = MutableLiveData<Boolean>()
    /**
     * Held only so onCleared can cancel the running timer.
     */
    private var counDownTimer: CountDownTimer? = null

    fun getNextLiveEvent(language: String) {
        val calendar = Calendar.getInstance()
        CalendarRepository.getCalendar(language, object : CalendarServiceCallback {
            override fun onSuccessfulResponse(googleCalendar: GoogleCalendar?) {
                googleCalendar?.items?.let { items ->
                    for (item in items) {
                        val name: String? = item.summary
                        // Takes the first event whose summary contains either keyword, ignoring
                        // case; if none matches, nothing is published.
                        if (name != null && (name.contains("Service", ignoreCase = true) || name.contains("Служение", ignoreCase = true))) {
                            countDownTime(item)
                            break
                        }
                    }
                }
            }

            override fun onFailureResponse(call: Call<GoogleCalendar>, t: Throwable) {

            }

        }, calendar, 10)
    }

    private fun countDownTime(event: Event) {
        val today = Calendar.getInstance()
        // A missing start or end date-time becomes 0.
        val time = event.start?.dateTime?.time ?: 0L
        val endTime = event.end?.dateTime?.time ?: 0L
        val todayTime = today.timeInMillis
        val diff = time - today.timeInMillis
        // A timer runs when the start is still ahead or the end has already passed; an event that
        // has started but not ended goes straight to live.
        if (time + 1L > todayTime || endTime <= todayTime) {
            val timer = object : CountDownTimer(diff, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each unit subtracts the larger units already counted: 90,061,000 ms gives 1
                    // day, 1 hour, 1 minute and 1 second.
                    val days: Long = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                    val hours: Long = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(days)
                    val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hours) - TimeUnit.DAYS.toMinutes(days)
                    val seconds: Long = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.DAYS.toSeconds(days)

                    daysLiveData.value = days.toString()
                    hoursLiveData.value = hours.toString()
                    minutesLiveData.value = minutes.toString()
                    secondsLiveData.value = seconds.toString()
                }

                override fun onFinish() {
                    liveLiveData.value = true
                }
            }
            // CountDownTimer.start returns the timer itself, so the field holds the running
            // instance.
            counDownTimer = timer.start()
        } else {
            liveLiveData.value = true
        }
    }

    override fun onCleared() {
        counDownTimer?.let {
            it.cancel()
        }
        counDownTimer = null
        super.onCleared()
    }
}
