/*
 * Robolectric tests of the Bible reader, driven through openBible and select, that wait on the
 * main looper for network answers. They check the header row, picking a chapter, the books request
 * without a Bible, and clamping a chapter past a book's end.
 */
package church.statecollege.android.bible

import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.activities.BibleSelectionActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.services.services.BibleBooksService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BibleTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun chapterShowsAndAPickedChapterReloads() {
        val activity = openBible("KING_JAMES_BIBLE", 43, 1)
        // Book 43 shows as John, and the Bible shows as its short name.
        assertEquals(listOf("KJB", "John", "1"), listOf(R.id.bibleName, R.id.bibleBook, R.id.bibleChapter).map { activity.text(it) })

        activity.select(R.id.bibleChapterSelector, BibleSelectionActivity::class.java, 2) {
            val grid = it.findViewById<GridView>(R.id.gridView)
            // The Chapter tab's grid has 21 cells for John; cell 2 is chapter 3.
            assertEquals(21, grid.adapter.count)
            grid.performItemClick(null, 2, 0)
        }
        val verses = activity.findViewById<RecyclerView>(R.id.bibleRecyclerView)
        // The reload is asynchronous, so the test waits for the new chapter's 17 items rather than
        // asserting at once.
        assertTrue(awaitUntil { verses.adapter!!.itemCount == 17 })
        assertEquals("3", activity.text(R.id.bibleChapter))
        val first = verses.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(first.findViewById<TextView>(R.id.bibleVerseText).text.startsWith("There was a man of the Pharisees"))
    }

    @Test
    fun noBibleIsLeftOutOfTheBooksRequest() {
        assertNull(BibleBooksService("en", null).createCall().request().url().queryParameter("bible"))
    }

    @Test
    fun chapterPastTheBooksLastIsClamped() {
        // Chapter 200 of book 19 falls back to the last chapter of Psalms, 150.
        val activity = openBible("KING_JAMES_BIBLE", 19, 200)
        assertEquals("Psalms", activity.text(R.id.bibleBook))
        assertEquals("150", activity.text(R.id.bibleChapter))
    }
}
