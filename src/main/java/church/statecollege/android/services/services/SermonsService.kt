/*
 * Builds a Retrofit call that asks the church domain for up to limit sermons in the given
 * language, using fixed format and component constants.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.sermons.Sermons
import church.statecollege.android.services.api.SermonsRequestAPI
import church.statecollege.android.utils.Constants
import retrofit2.Call

class SermonsService(private val language: String, private val limit: Int) : BaseService() {

    fun createCall(): Call<Sermons> {
        return createService(SermonsRequestAPI::class.java, getDomain()).getSermons(
            Constants.FORMAT_JSON,
            Constants.COM_SERMONSPEAKER,
            Constants.SERMONS,
            limit,
            language)
    }
}
