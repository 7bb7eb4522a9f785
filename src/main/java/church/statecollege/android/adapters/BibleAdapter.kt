/*
 * Shows one row per Chapter entry, with the verse number and its plain text. The list is non-null
 * and bound directly by index, with no HTML conversion and no click handling.
 */
package church.statecollege.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.models.bible.Chapter

class BibleAdapter(val chapterList: List<Chapter>): RecyclerView.Adapter<BibleAdapter.MyViewHolder>() {

  inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    var bibleVerseText:TextView? = null
    var bibleVerseNumber: TextView? = null

    init {
      bibleVerseText = itemView.findViewById(R.id.bibleVerseText)
      bibleVerseNumber = itemView.findViewById(R.id.bibleVerseNumber)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bible_list_item, parent, false)
    return MyViewHolder(itemView)
  }

  override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    val chapter = chapterList[position]

    // The number is converted to a String because passing an Int to TextView.setText would be
    // treated as a resource id.
    holder?.bibleVerseNumber?.text = chapter.verse.toString()
    holder?.bibleVerseText?.text = chapter.text
  }

  override fun getItemCount(): Int {
    return chapterList.size
  }

}
