/*
 * Lists playlist entries, showing each one's title, description and a Glide-loaded thumbnail.
 * Tapping a row hands the whole playlist to the AppHelper singleton and starts the audio service
 * at that row's index. It then notifies the helper's playlist listener with the list, the tapped
 * item and the index.
 */
package church.statecollege.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.models.PlayListItem
import church.statecollege.android.utils.AppHelper

import com.bumptech.glide.Glide

class AudioAdapter(val playlist: List<PlayListItem>?): RecyclerView.Adapter<AudioAdapter.MyViewHolder>(){
  override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    // The list is nullable, so a null playlist leaves playlistItem null and each field below is
    // set to null.
    val playlistItem = playlist?.get(position)

    holder.sermonTitle?.text = playlistItem?.title
    holder.sermonSpeaker?.text = playlistItem?.discription
    holder.sermonThumbNail?.let {
      Glide.with(holder.itemView)
          .load(playlistItem?.thumnail)
          .into(it)
    }

    // The listener's closure captures the index passed to this bind call.
    holder.sermonItemView?.setOnClickListener {
      if (playlist?.isNotEmpty() == true) {
        // The application context is used so that the helper and the service are not tied to the
        // activity that hosts this row.
        val applicationContext = it.context.applicationContext

        val appHelper = AppHelper?.getInstance(applicationContext)

        appHelper?.also { helper ->
          helper.currentPlayList = playlist
          helper.startAudioService(applicationContext, position)
          helper.playlistItemListener?.playlistItemClicked(playlist, playlist[position], position)
        }
      }
    }
  }


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.standard_recycler_view_item, parent, false)
    return MyViewHolder(itemView)
  }

  override fun getItemCount(): Int {
    // A null playlist counts as zero rows.
    return playlist?.size ?: 0
  }

  inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    var sermonTitle: TextView? = null
    var sermonThumbNail: ImageView? = null
    var sermonSpeaker: TextView? = null
    var sermonItemView: CardView? = null
    var sermonPlayingText: TextView? = null
    init {
      sermonTitle = itemView.findViewById(R.id.itemTitle)
      sermonThumbNail = itemView.findViewById(R.id.itemThumbNail)
      sermonSpeaker = itemView.findViewById(R.id.itemSubTitle)
      sermonItemView = itemView.findViewById(R.id.recyclerViewItem)
      sermonPlayingText = itemView.findViewById(R.id.sermonPlayingText)
    }
  }
}
