/*
 * Lists a reading plan as a mix of chapter header rows and verse rows. getItemViewType picks the
 * type from each entry's text, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it based on the holder's stored type. A single holder class looks up all
 * three views, and views missing from the inflated layout are skipped by the null-safe calls.
 */
package church.statecollege.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.models.biblereading.Reading
import church.statecollege.android.utils.UtilsHelper

class BibleReadingPlanAdapter(val readingList: List<Reading>): RecyclerView.Adapter<BibleReadingPlanAdapter.MyViewHolder>() {
  /**
   * These are the two view-type ids RecyclerView uses to pool holders separately, so they must
   * stay different.
   */
  private var VERSE: Int = 0
  private var CHAPTER: Int = 1

  inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    var bibleVerseText:TextView? = null
    var bibleVerseNumber: TextView? = null
    var readingHeaderTitle: TextView? = null

    init {
      bibleVerseText = itemView.findViewById(R.id.bibleVerseText)
      bibleVerseNumber = itemView.findViewById(R.id.bibleVerseNumber)
      readingHeaderTitle = itemView.findViewById(R.id.recyclerViewHeaderTitle)
    }
  }

  override fun getItemViewType(position: Int): Int {
    val reading = readingList[position]
    // Entries whose text is the "{HEADER}" marker start a new chapter
    return if (reading.text.equals("{HEADER}")){
      CHAPTER
    }else {
      VERSE
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
    // Any type other than VERSE gets the header layout.
    if (viewType == VERSE){
      val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bible_list_item, parent, false)
      return MyViewHolder(itemView)
    }else{
      val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_header_item, parent, false)
      return MyViewHolder(itemView)
    }
  }

  override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    val reading = readingList[position]

    // The holder's own itemViewType is used, so the branch always matches the layout that was
    // inflated for it.
    if (holder.itemViewType == VERSE) {
      holder?.bibleVerseNumber?.text = reading.verse.toString()
      holder?.bibleVerseText?.text = UtilsHelper.getHtmlText(reading.text)
    }else{
      // A header shows the book name for bookNumber followed by the chapter. For example, book
      // number 1 and chapter 3 produce that book's name and then " 3".
      holder?.readingHeaderTitle?.context?.applicationContext?.let { context ->
        val number = reading.bookNumber?.toInt()
        // When bookNumber is null, no header text is set.
        number?.let {
          holder?.readingHeaderTitle?.text = "${UtilsHelper.getBibleStringResource(context, it)} ${reading.chapter}"
        }
      }
    }
  }

  override fun getItemCount(): Int {
    // The count includes header entries as well as verses.
    return readingList.size
  }
}
