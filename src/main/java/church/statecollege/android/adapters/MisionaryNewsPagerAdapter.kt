/*
 * Supplies ViewPager pages, one card per entry of paritialList. Each card shows a medium image, an
 * HTML-decoded title and a gradient overlay. The page count follows paritialList. A tap stores the
 * whole articleList in DataHolder under a key taken from calendar's time in milliseconds, then
 * opens ArticleDetailsActivity with that key and the tapped page position. instantiateItem adds
 * each page to the container and returns the page view itself as its key object. isViewFromObject
 * and destroyItem rely on that view being the key.
 */
package church.statecollege.android.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import church.statecollege.android.R
import church.statecollege.android.activities.ArticleDetailsActivity
import church.statecollege.android.models.articles.Item
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.DataHolder
import church.statecollege.android.utils.UtilsHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.squareup.picasso.Picasso

import java.util.Calendar

class MisionaryNewsPagerAdapter(private val context: Context, val articleList: List<Item>?, val paritialList: List<Item>?, val calendar: Calendar?) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
        val view: View = layoutInflater.inflate(R.layout.missionary_news_card_item, container, false)

        val thumbNail = view.findViewById<ImageView?>(R.id.missionaryCardItemThumbNail)


        // Positions stay in range because getCount uses paritialList's size. A null entry leaves
        // the card without an image or title.
        paritialList?.get(position)?.let {
            // The image URL is the church_domain string resource followed directly by imageMedium,
            // with no separator inserted.
            val url = view.resources.getString(R.string.church_domain) + it.imageMedium
            // Glide is bound to the application context here, so these loads are not tied to the
            // hosting activity's lifecycle.
            view.context.applicationContext?.let { context ->
                thumbNail?.let {
                    Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it)
                }
            }
            view.findViewById<TextView>(R.id.missionaryCardTitle)?.text = UtilsHelper.getHtmlText(it.title)
            view.findViewById<ImageView>(R.id.recentArticleGradient)?.let {
                Picasso.get().load(R.drawable.video_thumbnail_gradient).into(it)
            }
        }

        // A tap does nothing when articleList or calendar is null. The page index is sent as
        // ARTICLE_POSITION together with the full articleList.
        view.findViewById<RelativeLayout>(R.id.missionaryNewsCardView)?.setOnClickListener {
            articleList?.let {
                val intent = Intent(context, ArticleDetailsActivity::class.java)

                // Every tap reads the same Calendar instance, so it yields the same id unless that
                // Calendar is changed elsewhere.
                val id = calendar?.timeInMillis
                id?.let {
                    intent.putExtra(Constants.ARTICLE_POSITION, position)
                    intent.putExtra(Constants.ARTICLE_ID, it)
                    // The list is saved before the activity starts, under the same id that travels
                    // in the intent as ARTICLE_ID.
                    DataHolder.getInstance()?.save(id, articleList)

                    ContextCompat.startActivity(context, intent, null)
                }
            }
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the inflated View as the page's key
        // object.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // A null paritialList gives zero pages.
        return paritialList?.size ?: 0
    }

}
