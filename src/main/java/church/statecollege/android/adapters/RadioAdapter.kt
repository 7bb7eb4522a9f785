/*
 * Lists radio songs in a RecyclerView. Each row shows a clock time derived from the song's
 * timestamp, the title, the description and a cover image. Each holder looks up its four views
 * once, in init. onBindViewHolder reads the song at the position from the public list, and a null
 * list counts as zero rows.
 */
package church.statecollege.android.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.models.radio.Song

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.text.SimpleDateFormat
import java.util.Date

class RadioAdapter(var list: List<Song>?) : RecyclerView.Adapter<RadioAdapter.MyViewHolder>() {

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.radio_list_item, parent, false)
        return MyViewHolder(itemView)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val song = list?.get(position)
        // "hh:mm" is a 12-hour clock with no AM/PM marker. It uses the default locale and time
        // zone, so 01:05 and 13:05 both render as "01:05".
        val dateFormat = SimpleDateFormat("hh:mm")
        // date is treated as seconds since the epoch and scaled to milliseconds, so 1000 becomes
        // 1,000,000 ms. A missing song or date gives 0, the epoch itself, shown in local time.
        val timemstamp = list?.get(position)?.date ?: 0L
        val date = Date(timemstamp * 1000)
        holder.radioItemTimeStamp?.text = dateFormat.format(date)

        holder.radioItemName?.text = song?.title
        holder.radioItemSubtitle?.text = song?.description

        // A missing enclosure URL becomes an empty string, which contains no "nocover.png" and so
        // goes to the Glide branch.
        var imageUrl = song?.enclosure?.url ?: ""
        when {
            // Any URL containing "nocover.png", in any letter case, clears the image with resource
            // id 0 instead of loading that file.
            imageUrl.contains("nocover.png", ignoreCase = true) -> holder.radioItemImage?.setImageResource(0)
            else -> {
                holder.radioItemImage?.let {
                    Glide.with(holder.itemView).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it)
                }
            }
        }
    }


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var radioItemTimeStamp: TextView?
        var radioItemName: TextView?
        var radioItemImage: ImageView?
        var radioItemSubtitle: TextView?

        init {
            radioItemTimeStamp = view.findViewById(R.id.radioItemTimeStamp)
            radioItemName = view.findViewById(R.id.radioItemName)
            radioItemImage = view.findViewById(R.id.radioItemImage)
            radioItemSubtitle = view.findViewById(R.id.radioItemSubtitle)
        }
    }
}
