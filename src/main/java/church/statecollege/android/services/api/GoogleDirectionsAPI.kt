/*
 * Retrofit call to the Google Directions API that returns a route, parsed into Directions.
 */
package church.statecollege.android.services.api

import church.statecollege.android.models.googledirections.Directions

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleDirectionsAPI {

    /**
     * language is omitted when null; origin, destination and key are always sent.
     */
    @GET("maps/api/directions/json")
    fun getDirections(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("key") key: String,
        @Query("language") language: String?
    ): Call<Directions>
}
