/*
 * Builds a Retrofit call that asks the Directions endpoint in Constants for a route between two
 * places, in the given language.
 */
package church.statecollege.android.services.services

import church.statecollege.android.R
import church.statecollege.android.models.googledirections.Directions
import church.statecollege.android.services.api.GoogleDirectionsAPI
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants
import retrofit2.Call

class GoogleDirectionsService(private val origin: String, private val destination: String, private val language: String) : BaseService() {

    fun createCall(): Call<Directions> {
        val context = AppHelper.getInstance()?.applicationContext
        // Without an application context the key becomes an empty string, and the request is still
        // built.
        val developerKey = context?.resources?.getString(R.string.google_developer_key) ?: ""
        return createService(GoogleDirectionsAPI::class.java, Constants.GOOGLE_MAPS_DIRECTIONS_API).getDirections(origin, destination, developerKey, language)
    }
}
