/*
 * Builds a Retrofit call for the recently played songs of the station named in string resources,
 * using a feed base URL that is also read from resources.
 */
package church.statecollege.android.services.services

import church.statecollege.android.R
import church.statecollege.android.models.radio.RecentSongs
import church.statecollege.android.services.api.RadioRecentSongsAPI
import church.statecollege.android.utils.AppHelper
import retrofit2.Call

class RadioRecentSongsService: BaseService() {

    fun createCall(): Call<RecentSongs> {

        val context = AppHelper.getInstance()?.applicationContext
        // When there is no application context, both the base URL and the station id become empty
        // strings.
        val baseUrl = context?.resources?.getString(R.string.radio_json_feed_base_url) ?: ""
        val stationId = context?.resources?.getString(R.string.radio_station_id) ?: ""
        return createService(RadioRecentSongsAPI::class.java, baseUrl).getSongs(stationId)
    }
}
