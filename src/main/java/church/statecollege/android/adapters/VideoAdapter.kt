/*
 * Shows YouTube videos in a RecyclerView. Each card holds the default-size thumbnail and the title
 * from the video's snippet. A tap on a card reports that video to the
 * YouTubeTabFragment.VideoClickListener given to the constructor. Each holder finds its views
 * once, in init. A null videoList yields zero items.
 */
package church.statecollege.android.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.fragments.YouTubeTabFragment
import church.statecollege.android.models.youtube.Video

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class VideoAdapter(val videoList: List<Video>?, val callback: YouTubeTabFragment.VideoClickListener) : RecyclerView.Adapter<VideoAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.youtube_video_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Walks the snippet chain with safe calls. The thumbnail is loaded only when every link
        // down to the default thumbnail URL is present.
        val videoUriString = videoList?.get(position)?.snippet?.thumbnails?.default?.url
        videoUriString?.let {
            // The URL string is parsed into a Uri, and Glide loads from that Uri.
            val videoUri = Uri.parse(it)
            holder.youtubeThumbNail?.let { view ->
                Glide.with(holder.itemView).load(videoUri).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(view)
            }
        }
        holder.youtubeVideoTitle?.text = videoList?.get(position)?.snippet?.title
        // The click looks up videoList at the position captured when the holder was bound, not at
        // the holder's current adapter position. A null entry is silently ignored.
        holder.youtubeItemView?.setOnClickListener {
            videoList?.get(position)?.let { video ->
                callback.videoClicked(video)
            }
        }
    }

    /**
     * A null list reports zero items, so onBindViewHolder is never called for it.
     */
    override fun getItemCount(): Int = videoList?.size ?: 0

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var youtubeThumbNail: ImageView?
        var youtubeVideoTitle: TextView?
        var youtubeItemView: CardView?

        init {
            youtubeThumbNail = view.findViewById(R.id.youtubeThumbNail)
            youtubeVideoTitle = view.findViewById(R.id.youtubeVideoTitle)
            youtubeItemView = view.findViewById(R.id.youtubeItemView)
        }
    }
}
