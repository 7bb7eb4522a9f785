/*
 * Builds a Retrofit call for a page of article items on the church domain. It picks a numeric
 * category id from the language and the position, then sends that id with fixed request constants
 * and the caller's limit.
 */
package church.statecollege.android.services.services

import church.statecollege.android.models.articles.Articles
import church.statecollege.android.services.api.ArticlesRequestAPI
import church.statecollege.android.utils.Constants
import retrofit2.Call

class ArticlesService(private val language: String, private val position: Int, private val limit: Int) : BaseService() {

    /**
     * Only "en" selects 6 or 5; any other language, an empty one included, selects 1 or 2. For
     * example, "en" with position 1 gives 6, "en" with position 3 gives 5, and "fr" with position
     * 1 gives 1.
     */
    fun createCall(): Call<Articles> {
        // Category id depends on the language and on whether the first position is requested
        val type = if (language == "en") {
            if (position == 1) {
                6
            } else {
                5
            }
        } else {
            if (position == 1) {
                1
            } else {
                2
            }
        }

        // Constants.CATEGORY goes in twice and one slot gets null, so these arguments must stay in
        // the parameter order of getArticles.
        return createService(ArticlesRequestAPI::class.java, getDomain()).getArticles(
            Constants.COM_K2,
            Constants.ITEM_LIST,
            Constants.CATEGORY,
            Constants.CATEGORY,
            type,
            Constants.FORMAT_JSON,
            limit,
            null,
            language)
    }
}
