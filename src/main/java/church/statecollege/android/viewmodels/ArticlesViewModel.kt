/*
 * Fetches articles for a language and position through ArticlesRepository and publishes each
 * successful result into articlesLiveData for observers; a failed request leaves the last
 * published value unchanged.
 */
package church.statecollege.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import church.statecollege.android.callbacks.ArticlesServiceCallback
import church.statecollege.android.models.articles.Articles
import church.statecollege.android.repositories.ArticlesRepository
import retrofit2.Call

class ArticlesViewModel: ViewModel() {
    var articlesLiveData= MutableLiveData<Articles>()

    fun getArticles(language:String, position: Int){
        ArticlesRepository.getArticles(language, position, object : ArticlesServiceCallback {
            override fun onFailureResponse(call: Call<Articles>, t: Throwable) {

            }

            override fun onSuccessfulResponse(articles: Articles) {
                // Uses value rather than postValue, so this assignment must run on the main
                // thread.
                articlesLiveData.value = articles
            }
        }, 100)
    }

}
