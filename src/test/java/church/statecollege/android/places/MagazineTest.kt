/*
 * Opens the magazine screen against the stub server and checks the title and month of two releases
 * and the first cover. It then follows a tap on the first row to a view intent for that release's
 * PDF.
 */
package church.statecollege.android.places

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.activities.MagazineActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MagazineTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun releasesListedAndTapOpensPdf() {
        val activity = Robolectric.buildActivity(MagazineActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.magazineRecyclerView)
        // Waits until the first row is laid out, which also means the list has loaded.
        assertTrue(awaitUntil { list.findViewHolderForAdapterPosition(0) != null })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // A title is the localized "release" string, followed by a space and the release number.
        assertEquals(activity.getString(R.string.release) + " 1", row.findViewById<TextView>(R.id.itemTitle).text.toString())
        assertEquals("March, 2007", row.findViewById<TextView>(R.id.itemSubTitle).text.toString())
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Position 9 is labelled release 11, so the number comes from the item itself, not from
        // its place in the list.
        val eleventh = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 9) }.itemView
        assertEquals(activity.getString(R.string.release) + " 11", eleventh.findViewById<TextView>(R.id.itemTitle).text.toString())
        assertEquals("December, 2008", eleventh.findViewById<TextView>(R.id.itemSubTitle).text.toString())
        val cover = row.findViewById<ImageView>(R.id.itemThumbNail)
        // The cover loads asynchronously, so this polls until a drawable is set.
        assertTrue(awaitUntil { cover.drawable != null })

        row.findViewById<View>(R.id.recyclerViewItem).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // A plain ACTION_VIEW intent whose data is the PDF's address, so any app that opens such
        // links can handle it.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.parish.example/images/Pearl/01.pdf", opened.dataString)
    }
}
