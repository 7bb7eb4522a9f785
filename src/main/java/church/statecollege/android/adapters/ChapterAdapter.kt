/*
 * Provides numbered chapter cells for one Bible book to a BaseAdapter-driven view. The count is
 * the maxChapter of the book at bookPos in AppHelper's shared books, where bookPos is 1-based.
 * Each cell is a plain TextView built in code, or reused from convertView, showing position + 1.
 * The current chapter is shown in green and all others in white.
 */
package church.statecollege.android.adapters

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import church.statecollege.android.R
import church.statecollege.android.utils.AppHelper

class ChapterAdapter(private val mContext: Context, private val bookPos: Int, private val chapter: Int) : BaseAdapter() {

    /**
     * Returns 0 when the helper, its books, the list, the book or maxChapter is missing. The index
     * is bookPos - 1, so bookPos 1 reads index 0, and bookPos must lie within 1..list size.
     */
    override fun getCount(): Int {
        var maxChapters = 0
        val appHelper = AppHelper.getInstance(mContext)
        if (appHelper != null && appHelper.books != null && appHelper.books!!.bookList != null) {
            val book = appHelper.books!!.bookList!![bookPos - 1]
            if (book?.maxChapter != null) {
                maxChapters = book.maxChapter!!
            }
        }
        return maxChapters
    }

    /**
     * Cells carry no item data; getView derives everything from the position.
     */
    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val pos = position + 1
        val textView: TextView

        // A new TextView is styled only when it is first created, and a recycled convertView keeps
        // that styling. setPadding takes raw pixels, while the text size is given in sp.
        if (convertView == null) {
            textView = TextView(mContext)
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.setPadding(8, 8, 8, 8)
            textView.gravity = Gravity.CENTER
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            textView = convertView as TextView
        }

        // The color is set on both paths so a recycled cell does not keep a previous highlight.
        if (chapter == pos) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.green))
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        }

        // Example: position 0 shows "1", which is green when chapter is 1.
        textView.text = "" + pos

        return textView
    }

}
