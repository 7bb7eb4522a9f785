/*
 * Supplies ViewPager pages for a list of videos. Each page is inflated from a layout and filled
 * with the video's medium thumbnail (through Glide), a gradient overlay (through Picasso), a play
 * icon and the title. Tapping a page opens VideoActivity. The page view itself is the key object
 * the pager keeps, and isViewFromObject and destroyItem both rely on that.
 */
package church.statecollege.android.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import church.statecollege.android.R
import church.statecollege.android.activities.VideoActivity
import church.statecollege.android.models.youtube.Video
import church.statecollege.android.utils.Constants

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.squareup.picasso.Picasso

class VideoPagerAdapter(private val context: Context, val playList: List<Video>?)
    : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = LayoutInflater.from(context)
                .inflate(R.layout.recent_video_view_item, container, false)
        // The null-safe chain yields a null URL when the list, the item or any nested field is
        // null. Glide.with(container) ties the load to that view.
        view.findViewById<ImageView>(R.id.recentVideoImage)?.let { image ->
            Glide.with(container)
                    .load(playList?.get(position)?.snippet?.thumbnails?.medium?.url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(image)
        }
        view.findViewById<ImageView>(R.id.recentVideoGradient)?.let { image ->
            Picasso.get().load(R.drawable.video_thumbnail_gradient).into(image)
        }
        view.findViewById<ImageView>(R.id.recentVideoPlayIcon)?.let { image ->
            image.setImageResource(R.drawable.ic_play_circle_outline_white_24dp)
        }
        // The tap sends the playlist id taken from string resources and this page's position, not
        // the Video object itself.
        view.setOnClickListener {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra(Constants.VIDEO_PLAYLIST_ID, it.resources.getString(R.string.youtube_archive_playlist_id))
            intent.putExtra(Constants.VIDEO_POSITION, position)
            context.startActivity(intent)
        }
        view.findViewById<TextView>(R.id.recentVideoTitle)?.let { text ->
            text.text = playList?.get(position)?.snippet?.title
        }
        // PagerAdapter expects the page to be added to the container here. The same view is
        // returned as its key.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // A null list gives zero pages.
        return playList?.size ?: 0
    }
}
