/*
 * Loads the magazine list from MagazineRepository using the application context and sets it
 * directly on magazineList, so getMagazineList must be called on the main thread.
 */
package church.statecollege.android.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import church.statecollege.android.models.magazine.Magazine
import church.statecollege.android.repositories.MagazineRepository

class MagazineViewModel(application: Application) : AndroidViewModel(application) {

    var magazineList = MutableLiveData<List<Magazine>>()

    fun getMagazineList() {
        magazineList.value = MagazineRepository.getMagazineList(getApplication<Application>().applicationContext)
    }
}
