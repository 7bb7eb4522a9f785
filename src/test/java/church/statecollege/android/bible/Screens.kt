package church.statecollege.android.bible

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.activities.BibleActivity
import church.statecollege.android.activities.BibleReadingPlanActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the Bible screen as the drawer and the verse card do: a Bible, book and chapter. */
fun openBible(bible: String, book: Int, chapter: Int): BibleActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), BibleActivity::class.java)
        .putExtra(Constants.BIBLE, bible).putExtra(Constants.BIBLE_BOOK, book)
        .putExtra(Constants.BIBLE_CHAPTER, chapter).putExtra(Constants.BIBLE_VERSE, 1)
    val activity = Robolectric.buildActivity(BibleActivity::class.java, intent).setup().get()
    assertTrue(awaitUntil { activity.findViewById<RecyclerView>(R.id.bibleRecyclerView).adapter != null })
    return activity
}

/** Opens the reading plan screen with no extras and waits for its readings and summary. */
fun openReadingPlan(): BibleReadingPlanActivity {
    val activity = Robolectric.buildActivity(BibleReadingPlanActivity::class.java).setup().get()
    assertTrue(awaitUntil {
        activity.findViewById<RecyclerView>(R.id.bibleReadingRecyclerView).adapter != null &&
            activity.text(R.id.readingSummaryText).isNotEmpty()
    })
    return activity
}

fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Taps [row] on this screen, checks that it asks [selection] for a result, opened on [tab], lets
 * [pick] choose there and hands the result back as the host would.
 */
fun <T : android.app.Activity> android.app.Activity.select(row: Int, selection: Class<T>, tab: Int, pick: (T) -> Unit) {
    findViewById<View>(row).performClick()
    val request = shadowOf(this).nextStartedActivityForResult
    assertEquals(selection.name, request.intent.component?.className)
    assertEquals(tab, request.intent.getIntExtra(Constants.BIBLE_SELECTION_TAB, -1))
    val picker = Robolectric.buildActivity(selection, request.intent).setup().get()
    assertEquals(tab, picker.findViewById<ViewPager>(R.id.selectionPager).currentItem)
    pick(picker)
    assertTrue(picker.isFinishing)
    shadowOf(this).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
}
