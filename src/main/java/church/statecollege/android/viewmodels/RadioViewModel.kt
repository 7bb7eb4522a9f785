/*
 * Fetches recent songs and publishes them with a refresh flag through LiveData.
 */
package church.statecollege.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import church.statecollege.android.callbacks.RadioServiceCallback
import church.statecollege.android.models.radio.RecentSongs
import church.statecollege.android.repositories.RadioRepository

import retrofit2.Call

class RadioViewModel : ViewModel() {
    var recentSongsLiveData: MutableLiveData<RecentSongs> = MutableLiveData()
    /**
     * It is only ever set false here, never true.
     */
    var isRefreshing: MutableLiveData<Boolean> = MutableLiveData()

    fun getRecentSongs() {
        RadioRepository.getRecentSongs(object : RadioServiceCallback {
            override fun onSuccessfulResponse(recentSongs: RecentSongs) {
                recentSongsLiveData.value = recentSongs
                // Both outcomes clear isRefreshing, so an observer sees the request end whether it
                // succeeded or failed.
                isRefreshing.value = false
            }

            override fun onFailureResponse(call: Call<RecentSongs>, t: Throwable) {
                isRefreshing.value = false
            }
        })
    }
}
