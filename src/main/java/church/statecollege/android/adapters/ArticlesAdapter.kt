/*
 * Shows a list of articles, each with a title and intro text converted from HTML and an optional
 * thumbnail that Glide loads. Tapping a row stores the whole article list in the shared DataHolder
 * under a time-based key. It then asks the hosting ArticleFragment to open ArticleDetailsActivity,
 * passing the row position and that key. A null list shows no rows.
 */
package church.statecollege.android.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.activities.ArticleDetailsActivity
import church.statecollege.android.fragments.ArticleFragment
import church.statecollege.android.models.articles.Item
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.DataHolder
import church.statecollege.android.utils.UtilsHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.Calendar

class ArticlesAdapter(val fragment: ArticleFragment,
                      val artilesList: List<Item>?): RecyclerView.Adapter<ArticlesAdapter.MyViewHolder>(){


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.articles_recycler_view_item, parent, false)
    return MyViewHolder(itemView)
  }

  inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    var thumbnail: ImageView? = null
    /**
     * This is read once, when the holder is built, and is not refreshed on each bind. Every
     * article later bound to this recycled holder therefore reuses the same millisecond value.
     */
    var calendar:Calendar =  Calendar.getInstance()
    var title:TextView? = null
    var subtitle:TextView? = null
    var item:LinearLayout? = null

    init {
      thumbnail = itemView.findViewById(R.id.itemThumbNail)
      title = itemView.findViewById(R.id.itemTitle)
      subtitle = itemView.findViewById(R.id.itemSubTitle)
      item = itemView.findViewById(R.id.recyclerViewItem)
    }
  }


  override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    // A null list leaves the row unbound, although getItemCount already returns 0 in that case.
    artilesList?.let { list ->
      list[position]?.let { article ->
        holder?.title?.text = (UtilsHelper.getHtmlText(article?.title))
        holder?.subtitle?.text = (UtilsHelper.getHtmlText(article?.introtext))
        // The thumbnail is shown only when imageMedium is non-null; otherwise a recycled row's
        // picture is hidden.
        holder?.thumbnail?.visibility = View.GONE
        article?.imageMedium?.let {
              holder?.thumbnail?.visibility = (View.VISIBLE)
              // The image URL is the church_domain string resource joined directly to imageMedium,
              // with no separator added in between.
              holder?.thumbnail?.let { view ->
                Glide.with(holder.itemView).load(holder.itemView.resources.getString(R.string.church_domain) + it).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(view)

              }
            }
        // A new listener replaces the previous one on every bind, so a recycled row always opens
        // the article it currently shows.
        holder?.item?.setOnClickListener(object : View.OnClickListener{
          override fun onClick(view: View) {
            val intent = Intent(view.context, ArticleDetailsActivity::class.java)

            // The holder's creation time serves as the key for the shared article list
            val time = holder?.calendar?.timeInMillis

            time?.let { id ->
              intent?.apply {
                // This is the position passed to this bind call, captured by the listener when the
                // row was bound.
                putExtra(Constants.ARTICLE_POSITION, position)
                putExtra(Constants.ARTICLE_ID, id)
                // The list is saved before startActivity on the next step, so the details screen
                // can fetch it with the ARTICLE_ID extra as soon as it starts.
                DataHolder.getInstance()?.save(id, artilesList)
              }

              fragment.startActivity(intent)
            }
          }
        })
      }
    }
  }

  override fun getItemCount(): Int {
    // Returning 0 for a null list means onBindViewHolder is never called for it.
    return artilesList?.size ?: 0
  }

}
