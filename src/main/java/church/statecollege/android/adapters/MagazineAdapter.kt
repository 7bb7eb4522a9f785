/*
 * Binds a list of magazines into cards of a RecyclerView, one card per list entry. Each card shows
 * the title, the release date as month and year in the app's API language, and a thumbnail loaded
 * through Glide. Each view holder resolves its views and its locale once, when it is created.
 * onBindViewHolder then fills them for each position, and a tap on the card passes that magazine's
 * PDF URL as a string to the callback supplied by the caller.
 */
package church.statecollege.android.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.callbacks.MagazineWebviewCallback
import church.statecollege.android.models.magazine.Magazine
import church.statecollege.android.utils.AppHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.text.SimpleDateFormat
import java.util.Locale

class MagazineAdapter(val magazineList: List<Magazine>, val callback: MagazineWebviewCallback) : RecyclerView.Adapter<MagazineAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.standard_recycler_view_item, parent, false)
        return MyViewHolder(itemView)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // "LLLL, yyyy" prints the standalone full month name, a comma, then a four-digit year, in
        // the holder's locale.
        val sdf = SimpleDateFormat("LLLL, yyyy", holder.locale)
        val magazine = magazineList[position]
        val releaseDate = magazine.releaseDate

        holder.title?.text = magazine.title
        holder.subtitle?.text = sdf.format(releaseDate)

        // Glide is scoped to the item view, and calling into() on a recycled ImageView replaces
        // any load still pending for a previous row.
        holder.thumbnail?.let {
            Glide.with(holder.itemView).load(magazine.thumnailUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it)
        }

        // The listener is set again on every bind and captures this position's magazine, so a
        // recycled card never reports the URL of an earlier row.
        holder.item?.setOnClickListener {
            val url = magazine.pdfUrl.toString()
            callback.onClick(url)
        }

    }

    override fun getItemCount(): Int {
        return magazineList.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: CardView? = null
        var locale: Locale? = null
        var thumbnail: ImageView? = null
        var title: TextView? = null
        var subtitle: TextView? = null

        init {
            val appContext = view.context.applicationContext
            // Falls back to "en" when there is no AppHelper instance or no API language. The
            // locale is fixed when the holder is created, so a later language change reaches only
            // holders created after it.
            val apiLanguage = AppHelper.getInstance(appContext)?.apiLanguage ?: "en"
            locale = Locale(apiLanguage)
            thumbnail = view.findViewById(R.id.itemThumbNail)
            title = view.findViewById(R.id.itemTitle)
            subtitle = view.findViewById(R.id.itemSubTitle)
            item = view.findViewById(R.id.recyclerViewItem)
        }
    }

}
