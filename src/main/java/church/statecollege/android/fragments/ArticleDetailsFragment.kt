/*
 * Shows one article from a list that is shared through DataHolder rather than passed in the
 * arguments bundle. newInstance stores only a position and a list ID, onCreate reads them back,
 * and onCreateView fetches the list by that ID. It then picks the item at the position and fills
 * in the title, intro, HTML body and image. stripHtmlTags cleans the body before it is loaded into
 * the WebView.
 */
package church.statecollege.android.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import church.statecollege.android.R
import church.statecollege.android.models.articles.Item
import church.statecollege.android.utils.DataHolder
import church.statecollege.android.utils.UtilsHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ArticleDetailsFragment : Fragment() {
    /**
     * Filled in onCreateView from DataHolder and cleared in onDestroy. It stays null when no
     * positive ID was given.
     */
    private var articleList: List<Item>? = null
    private var articleListID = 0L
    private var position = 0

    /**
     * Builds and returns a separate fragment and leaves the receiver's own fields untouched.
     */
    fun newInstance(position: Int, item: Item?, articleListID: Long): ArticleDetailsFragment {
        val fragment = ArticleDetailsFragment()

        val arguments = Bundle()
        arguments.apply {
            putInt("position", position)
            putLong("articleListID", articleListID)
        }
        fragment.arguments = arguments

        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            position = it.getInt("position", 0)
            articleListID = it.getLong("articleListID", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.article_pager_item, container, false)

        // An ID of zero, which is also the default when no argument was set, skips the lookup.
        // articleList then stays null and no view is filled in.
        if (articleListID > 0) {
            // The safe cast yields null when the stored value is not a List. The element type is
            // not checked at runtime.
            articleList = DataHolder.getInstance()?.retrieve(articleListID) as? List<Item>
        }

        articleList?.let {
            // Indexing throws if position is not below the list size.
            it[position]?.let { item: Item ->
                root?.findViewById<TextView>(R.id.articleTitle)?.apply {
                    text = UtilsHelper.getHtmlText(item.title)
                }

                root?.findViewById<TextView>(R.id.articleIntroText)?.apply {
                    text = UtilsHelper.getHtmlText(item.introtext)
                }

                root?.findViewById<WebView>(R.id.articleBody)?.apply {
                    val body = item.fulltext

                    val fullArticle =
                        "<html><body text=\"ffffff\">${stripHtmlTags(body)}</body></html>"

                    // With a null base URL, relative links in the body resolve against
                    // about:blank.
                    loadDataWithBaseURL(null, fullArticle, "text/html", "UTF-8", null)

                    // A transparent background lets the layout behind the WebView show through.
                    setBackgroundColor(Color.TRANSPARENT)
                }

                root?.findViewById<ImageView>(R.id.articleImage)?.apply {
                    // The URL is the domain string followed directly by imageMedium, with no
                    // separator added, so one of the two must carry the slash.
                    Glide.with(this@ArticleDetailsFragment)
                        .load(root.resources.getString(R.string.church_domain) + item.imageMedium)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(this@apply)
                }
            }
        }

        return root
    }

    override fun onDestroy() {
        articleList = null

        super.onDestroy()
    }

    /**
     * Returns an empty string for null text. When both [grid] and [/grid] are found after index 0,
     * everything from the first [grid] up to the last [/grid] is cut. For example, 'Intro
     * [grid]a[/grid] end' becomes 'Intro [/grid] end', and the replaces then leave 'Intro  end'.
     * If [grid] is at index 0, nothing is cut, and only [/grid] and the two zefaniabible markers
     * are removed, so [grid] itself stays.
     */
    private fun stripHtmlTags(text: String?): String {
        var strippedtTxt = ""
        text?.let {
            var contentText: String = text
            val startTagIndex = text.indexOf("[grid]")
            val endTagIndex = text.lastIndexOf("[/grid]")

            if (startTagIndex > 0 && endTagIndex > 0) {
                contentText =
                    contentText.substring(0, startTagIndex) + contentText.substring(endTagIndex, contentText.length)
            }

            strippedtTxt = contentText.replace("[/grid]", "", ignoreCase = true)
                .replace("{zefaniabible}", "", ignoreCase = true)
                .replace("{/zefaniabible}", "", ignoreCase = true)
        }

        return strippedtTxt
    }
}
