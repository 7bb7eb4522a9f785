/*
 * Lists Bible books in a RecyclerView and, when one is tapped, hands the chosen book back to
 * whatever started the hosting activity. Each row's label comes from its 1-based book number
 * (position + 1). The row whose number matches the BIBLE_BOOK extra on the activity's launching
 * intent is tinted green. A tap copies the BIBLE type and chapter from that same intent, adds the
 * tapped book and verse 1, sets RESULT_OK and finishes the activity.
 */
package church.statecollege.android.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Books
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

/**
 * fragmentActivity supplies the launching intent, which is read both for the highlight and for the
 * click result, and it is also the activity that gets finished; books only sets the row count.
 */
class BookAdapter(val fragmentActivity: FragmentActivity?, val books: Books?) : RecyclerView.Adapter<BookAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.books_list_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (holder.bibleBookName != null) holder.bibleBookName!!.text = UtilsHelper.getBibleStringResource(holder.bibleBookName!!.context, position + 1)

        if (holder.bookCardView != null) {
            // getIntExtra returns 1 when the extra is absent, so book 1 is highlighted by default;
            // book is null only when the activity or its intent is null.
            val book = fragmentActivity?.intent?.getIntExtra(Constants.BIBLE_BOOK, 1)

            if (book != null) {
                // Example: BIBLE_BOOK = 3 turns only position 2 green. Every branch sets a color
                // because holders are recycled, so a reused row could otherwise keep an old green.
                if (book == position + 1) holder.bibleBookName?.setTextColor(ContextCompat.getColor(holder.bookCardView!!.context.applicationContext, R.color.green))
                else holder.bibleBookName?.setTextColor(ContextCompat.getColor(holder.bookCardView!!.context.applicationContext, R.color.white))
            } else holder.bibleBookName?.setTextColor(ContextCompat.getColor(holder.bookCardView!!.context.applicationContext, R.color.white))

            holder.bookCardView!!.setOnClickListener {
                val intent = fragmentActivity?.intent
                if (intent != null) {
                    val bibleType = intent.getStringExtra(Constants.BIBLE)
                    val chapter = intent.getIntExtra(Constants.BIBLE_CHAPTER, 1)

                    // The BIBLE extra must hold the name of a BibleType constant. valueOf throws
                    // IllegalArgumentException for any other string, and the !! throws when the
                    // extra is missing.
                    val bible = BibleType.valueOf(bibleType!!)
                    val book = position + 1

                    val data = Intent()
                    data.putExtra(Constants.BIBLE, bible.toString())
                    data.putExtra(Constants.BIBLE_BOOK, book)
                    data.putExtra(Constants.BIBLE_CHAPTER, chapter)
                    // The chapter comes from the launching intent (1 if absent), while the verse
                    // always restarts at 1 for the new book.
                    data.putExtra(Constants.BIBLE_VERSE, 1)

                    fragmentActivity?.setResult(Activity.RESULT_OK, data)
                }

                // This runs even when the intent was null and no result was set; the caller then
                // receives the default RESULT_CANCELED.
                fragmentActivity?.finish()
            }
        }
    }

    /**
     * Returns 0 when books or its list is null, so nothing is bound.
     */
    override fun getItemCount(): Int
        = if (books != null && books.bookList != null) books.bookList!!.size else 0

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bibleBookName: TextView? = itemView.findViewById(R.id.bibleBookName)
        var bookCardView: CardView? = itemView.findViewById(R.id.bookCardView)
    }
}
