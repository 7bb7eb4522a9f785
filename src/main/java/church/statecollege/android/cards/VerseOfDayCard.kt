/*
 * Shows one verse-of-the-day passage on a card, and a tap opens the Bible screen at the passage's
 * book, chapter and first verse. setData fills the title, joins the verse texts into one string
 * and builds a reference label, then installs the click listener. onDetachedFromWindow removes
 * that listener again, so a card that is attached again is not clickable until setData runs once
 * more.
 */
package church.statecollege.android.cards

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import church.statecollege.android.R
import church.statecollege.android.activities.BibleActivity
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.VerseOfDay
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

class VerseOfDayCard : CardView {
    constructor(context: Context) : super(context)
    /**
     * Only this constructor inflates the card layout. Every lookup in setData uses a safe call, so
     * any view that is not found is simply skipped.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.card_verse_of_day, this)
    }

    fun setData(verseOfDay: VerseOfDay, bible: BibleType) {
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.verseOfDayCardTitle)?.text =
            UtilsHelper.getLocalizedString(context, R.string.verse_of_the_day)

        verseOfDay.chapter?.let { chapter ->
            var verse = ""
            // For book John, chapter 3 and verses 16, 17 and 18, the label starts as John 3:16 and
            // the range step below extends it to John 3:16-18. An empty chapter falls back to
            // verse 1 and gets no range.
            var reference = verseOfDay.bookName + " " + verseOfDay.chapterNumber + ":" +
                    (chapter.firstOrNull()?.verseNumber ?: 1)
            if (chapter.size > 1)
                reference += "-" + chapter.last().verseNumber
            // Each verse text gets a leading space, so the joined string starts with one, which
            // trim removes before display.
            for (t in chapter) {
                verse += " " + t.verse
            }

            val verseOfTheDay = findViewById<TextView>(R.id.verseOfDayVerse)
            val verseOfDayScripture = findViewById<TextView>(R.id.verseOfDayScripture)

            verseOfTheDay?.text = verse.trim()
            verseOfDayScripture?.text = reference.trim()
        }

        // The listener captures verseOfDay and bible, so a tap always opens the passage passed to
        // the latest setData call.
        findViewById<RelativeLayout>(R.id.verseOfDayCardview)?.setOnClickListener {
            val intent = Intent(it.context.applicationContext, BibleActivity::class.java)

            val verseNumber = verseOfDay.chapter?.firstOrNull()?.verseNumber ?: 1
            intent.putExtra(Constants.BIBLE, bible.toString())
            intent.putExtra(Constants.BIBLE_BOOK, verseOfDay.bookNumber)
            intent.putExtra(Constants.BIBLE_CHAPTER, verseOfDay.chapterNumber)
            intent.putExtra(Constants.BIBLE_VERSE, verseNumber)

            // The activity is started from the application context, which is not an activity, so
            // Android requires the new-task flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(context.applicationContext, intent, null)
        }
    }

    override fun onDetachedFromWindow() {
        findViewById<RelativeLayout>(R.id.verseOfDayCardview)?.setOnClickListener(null)

        super.onDetachedFromWindow()
    }
}
