/*
 * Shows a scrolling list of articles for one position, loaded through ArticlesViewModel.
 * newInstance packs the position and a tab name into the arguments, and onCreate reads them back.
 * onCreateView sets up the RecyclerView, subscribes to the view model's LiveData, then asks it to
 * load articles for the app's API language and that position. Results arrive through the observer,
 * which installs a fresh adapter and hides the progress bar.
 */
package church.statecollege.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.adapters.ArticlesAdapter
import church.statecollege.android.models.articles.Articles
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.NavigationTabs
import church.statecollege.android.viewmodels.ArticlesViewModel

class ArticleFragment : Fragment() {
    /**
     * Kept so that onDestroy can detach its adapter.
     */
    private var articlesRecyclerView: RecyclerView? = null
    private var position = 0
    /**
     * Assigned in onCreateView, and reading it before then throws.
     */
    private lateinit var viewModel: ArticlesViewModel

    /**
     * The tab is stored as its enum name, so valueOf in onCreate can rebuild it.
     */
    fun newInstance(position: Int, tab: NavigationTabs): ArticleFragment {
        val fragment = ArticleFragment()
        val arguments = Bundle()
        arguments.apply {
            putInt("position", position)
            putString("tab", tab.toString())
        }
        fragment.arguments = arguments
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt("position", 0)
            // valueOf throws IllegalArgumentException unless the string is an exact NavigationTabs
            // name. That includes the case where the tab argument is absent and the empty default
            // is used.
            NavigationTabs.valueOf(it.getString("tab", ""))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        val linearLayoutManager = LinearLayoutManager(context)
        articlesRecyclerView = root.findViewById(R.id.recyclerview)
        articlesRecyclerView?.layoutManager = linearLayoutManager
        articlesRecyclerView?.itemAnimator = DefaultItemAnimator()
        val progressBar: ProgressBar? = root.findViewById(com.scrbchurch.app.R.id.progress_bar)

        // The view model is scoped to this fragment, so a recreated view gets the same view model
        // back.
        viewModel = ViewModelProviders.of(this).get(ArticlesViewModel::class.java)

        // Each update swaps in a new ArticlesAdapter, then shows the list and hides the progress
        // bar. The observer lives as long as this view, so a recreated view adds no second one.
        viewModel.articlesLiveData.observe(viewLifecycleOwner, object : Observer<Articles> {
            override fun onChanged(articles: Articles) {
                articlesRecyclerView?.adapter = ArticlesAdapter(this@ArticleFragment, articles.items)
                articlesRecyclerView?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }
        })

        // Fall back to English when no API language is available
        val language = root.context.applicationContext.let {
            // The English fallback also covers a null AppHelper instance, not only a null
            // language.
            AppHelper.getInstance(it)?.apiLanguage
        } ?: run { "en" }
        // This runs on each view creation, so the request is repeated whenever the view is
        // rebuilt. The observer is registered first, so the new view receives the result.
        viewModel.getArticles(language, position)

        return root
    }

    override fun onDestroy() {
        // The adapter is built with this fragment, so clearing it keeps the list from holding on
        // to the fragment.
        articlesRecyclerView?.adapter = null

        super.onDestroy()
    }
}
