package church.statecollege.android

import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AppSettings
import church.statecollege.android.utils.Constants
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs the main looper, where the app's network callbacks arrive, until [condition] holds or 20 s
 * have passed; returns whether it held.
 */
fun awaitUntil(condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 20000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(50)
    }
}

/**
 * Each test gets a new Application, as a new process would; the app's process-wide singletons, and
 * the view-model factory that keeps the first Application, are dropped and the app's own made again
 * from this test's Application at once, so that a network callback of an earlier test arriving late
 * on the main looper can't make them from its own.
 */
fun resetAppSingletons() {
    for ((type, name) in listOf(AppSettings::class.java to "appSettings", AppHelper::class.java to "appHelper",
            ViewModelProvider.AndroidViewModelFactory::class.java to "sInstance")) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    AppSettings.getInstance(RuntimeEnvironment.getApplication())
    AppHelper.getInstance(RuntimeEnvironment.getApplication())
}

/**
 * The page [view] shows: loadData's text is a data URL's, which a '#' ends (the rest is its
 * fragment); loadDataWithBaseURL's is shown whole.
 */
fun shownPage(view: WebView): String =
    shadowOf(view).lastLoadDataWithBaseURL?.data ?: shadowOf(view).lastLoadData.data.substringBefore('#')

/** Sends the app's calendar calls through [interceptor], by the Retrofit that AppHelper hands every service. */
fun interceptCalendarCalls(interceptor: Interceptor) {
    AppHelper.getInstance(RuntimeEnvironment.getApplication())!!.retrofit = Retrofit.Builder().baseUrl(Constants.GOOGLE_CALENDAR_URL)
        .client(OkHttpClient.Builder().addInterceptor(interceptor).build()).addConverterFactory(GsonConverterFactory.create()).build()
}
