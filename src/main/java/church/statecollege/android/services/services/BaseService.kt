/*
 * Holds the shared network setup that each service class extends. createService returns a Retrofit
 * proxy for an API interface. It reuses the Retrofit held by AppHelper when there is one.
 * Otherwise it builds a new one with body logging, and when an application context exists it also
 * adds a disk cache and an interceptor that rewrites Cache-Control. The domain helpers read base
 * URLs from string resources.
 */
package church.statecollege.android.services.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import church.statecollege.android.R
import church.statecollege.android.utils.AppHelper
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class BaseService {

    /**
     * baseURL only takes effect when a new Retrofit is built here; a shared instance keeps its own
     * base URL.
     */
    fun <T> createService(service: Class<T>, baseURL: String): T {
        var retrofit = AppHelper.getInstance()?.retrofit
        if (retrofit == null) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            // Interceptors run in the order they are added, so the logger sees each request before
            // the cache interceptor rewrites its headers.
            val httpClient = OkHttpClient.Builder().addInterceptor(logging)
            val appContext = AppHelper.getInstance()?.applicationContext
            val cacheDir = appContext?.cacheDir
            if (appContext != null && cacheDir != null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB cache.
                val cacheSize = 10 * 1024 * 1024
                httpClient.cache(Cache(cacheDir, cacheSize.toLong()))
                // Serve fresh responses when online, fall back to the cache when offline
                httpClient.addInterceptor {
                    val request = it.request()
                    val isNetworkAvailable = appContext.hasNetwork() ?: false
                    val newRequest = if (isNetworkAvailable) {
                        // 5 * 60 * 60 = 18000 seconds, so responses count as fresh for five hours.
                        request.newBuilder().header("Cache-Control", "public, max-age=" + 5 * 60 * 60).build()
                    } else {
                        // 60 * 60 * 24 * 7 = 604800 seconds, so cached responses up to a week
                        // stale are accepted. With only-if-cached, OkHttp answers 504 instead of
                        // going to the network when nothing in the cache fits.
                        request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build()
                    }
                    it.proceed(newRequest)
                }
            }

            retrofit = Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }

        return retrofit!!.create(service)
    }

    /**
     * Never actually returns null; gives true only when an active network is reported as
     * connected.
     */
    internal fun Context.hasNetwork(): Boolean? {
        var isConnected: Boolean? = false // Initial Value
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected)
            isConnected = true
        return isConnected
    }

    fun getDomain(): String {
        // Falls back to a fixed domain when AppHelper or its context is null; getBibleDomain does
        // the same.
        return AppHelper.getInstance()?.applicationContext?.getString(R.string.church_domain) ?: "https://www.parish.example"
    }

    fun getBibleDomain(): String {
        return AppHelper.getInstance()?.applicationContext?.getString(R.string.bible_domain) ?: "https://www.parish.example"
    }
}
