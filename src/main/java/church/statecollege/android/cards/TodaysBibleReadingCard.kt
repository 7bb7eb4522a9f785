/*
 * Shows today's Bible reading as a card that can be tapped. setData fills the title and a summary
 * of the plan's reading details, then sets a click handler that opens BibleReadingPlanActivity for
 * that day. The handler holds the arguments of the latest setData call. Detaching clears the
 * handler, so taps do nothing until setData runs again.
 */
package church.statecollege.android.cards

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import church.statecollege.android.R
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.models.BibleReadingPlanType
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.biblereading.BibleReadingPlan
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper

class TodaysBibleReadingCard : CardView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        inflate(context, R.layout.card_bible_reading_plan, this)
    }

    fun setData(bibleReadingPlan: BibleReadingPlan, bible: BibleType, bibleReadingPlanType: BibleReadingPlanType) {
        setVisibility(VISIBLE)
        val titleTextView: TextView = findViewById(R.id.todaysReadingCardTitle)
        titleTextView.setText(
            UtilsHelper.getLocalizedString(
                context,
                R.string.todays_bible_reading
            )
        )
        // The summary is built with the application context; if the view is missing, this step is
        // skipped.
        val dayScriptureList: TextView? = findViewById(R.id.todayReadingScripture)
        if (dayScriptureList != null) {
            dayScriptureList.setText(
                UtilsHelper.makeReadingPlanSummaryText(
                    context.applicationContext, bibleReadingPlan.reading_details
                )
            )
        }
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // The bible and plan type are passed as their toString text, and the day as the
                // plan's own value, under keys from Constants.
                val todaysReading = Intent(context, BibleReadingPlanActivity::class.java)
                todaysReading.putExtra(Constants.BIBLE, bible.toString())
                todaysReading.putExtra(Constants.BIBLE_READING_PLAN, bibleReadingPlanType.toString())
                todaysReading.putExtra(Constants.BIBLE_READING_DAY, bibleReadingPlan.day)
                // No options bundle is passed when the activity starts.
                ContextCompat.startActivity(context, todaysReading, null)
            }
        })
    }

    override fun onDetachedFromWindow() {
        setOnClickListener(null)
        super.onDetachedFromWindow()
    }
}
