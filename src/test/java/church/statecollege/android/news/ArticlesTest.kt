/*
 * Drives the articles screens under Robolectric against the stub server's article data. The list
 * screen has one tab per category, and each tab is a pager page holding a RecyclerView. The
 * details screen pages over the same list. The helpers reach a tab's list through the fragment tag
 * the pager's adapter gives each page, then bind every row by hand so that rows past the visible
 * ones can be read too. The first test follows a tap on a row into the details screen and its
 * Share action. The other two check that a reused row is rebound correctly and that the language
 * setting selects the Russian content.
 */
package church.statecollege.android.news

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import church.statecollege.android.R
import church.statecollege.android.activities.ArticleDetailsActivity
import church.statecollege.android.activities.ArticlesActivity
import church.statecollege.android.adapters.ArticlesAdapter
import church.statecollege.android.awaitUntil
import church.statecollege.android.fragments.ArticleFragment
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.shownPage
import church.statecollege.android.utils.AppSettings
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticlesTest {
    @Before
    fun setUp() = resetAppSingletons()

    /**
     * A page's fragment is found by the "android:switcher:<pager id>:<position>" tag that the
     * pager's adapter registers it under; the !! fails the test if that page has not been created
     * yet.
     */
    private fun list(activity: ArticlesActivity, page: Int): RecyclerView =
        activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.articlePager}:$page")!!
            .requireView().findViewById(R.id.recyclerview)

    /** The titles of the tab's rows, each bound as the list binds it when scrolled into view. */
    @Suppress("UNCHECKED_CAST")
    private fun titles(activity: ArticlesActivity, page: Int): List<String> {
        val rv = list(activity, page)
        // The list fills asynchronously, so this waits until the adapter exists and has rows; a
        // false result from awaitUntil fails the assertion.
        assertTrue(awaitUntil { (rv.adapter?.itemCount ?: 0) > 0 })
        // The cast lets createViewHolder and bindViewHolder take a plain ViewHolder.
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A fresh holder of view type 0 is made for each position, so every row is read, not only
        // those the RecyclerView has laid out; this relies on all rows sharing that one type.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, i) }
                .itemView.findViewById<TextView>(R.id.itemTitle).text.toString()
        }
    }

    @Test
    fun tabsListTheirCategoryAndATapOpensTheArticle() {
        // setup() carries the activity through create, start and resume, so its tabs and pages
        // exist.
        val activity = Robolectric.buildActivity(ArticlesActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Tab order matters: index 0 is the Pastor category and index 1 the Missionaries one,
        // which are the pages titles() reads below.
        assertEquals(listOf("Pastor", "Missionaries"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Category 5 (Pastor's Corner) and 6 (Missionary News) of stubs/server/data/articles.json, newest first.
        assertEquals(listOf("Waiting with hope", "A table prepared"), titles(activity, 0))
        assertEquals(listOf("Winter camp in the Carpathians", "New church building in Siberia",
            "Bibles for Central Asia", "Medical mission report"), titles(activity, 1))

        // Taps the second row of the first tab. That row must already be laid out:
        // findViewHolderForAdapterPosition returns null otherwise, and the !! fails.
        list(activity, 0).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.recyclerViewItem).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleDetailsActivity::class.java.name, intent.component!!.className)
        // The started intent is given to a new details activity, as the system would launch it.
        val details = Robolectric.buildActivity(ArticleDetailsActivity::class.java, intent).setup().get()
        val pager = details.findViewById<ViewPager>(R.id.articlePager)
        // The pager opens on position 1, the same index as the tapped row, so the intent carries
        // the row's position within its category.
        assertEquals(1, pager.currentItem)
        // The toolbar's title and subtitle views hold the selected article's author and date.
        assertEquals("Pastor Peter Ivanov", details.findViewById<TextView>(R.id.articleToolbarTitle).text.toString())
        assertEquals("Oct 04, 2026", details.findViewById<TextView>(R.id.articleToolbarSubTitle).text.toString())
        // The toolbar shows only the author block: no title crowds it.
        assertTrue(details.findViewById<Toolbar>(R.id.toolbar).title.isNullOrEmpty())
        // Both pages are found by the same pager tag format, this time in the details screen's
        // fragment manager.
        val pages = (0..1).map { details.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.articlePager}:$it")!!.requireView() }
        assertEquals("A table prepared", pages[1].findViewById<TextView>(R.id.articleTitle).text.toString())
        assertTrue(pages[1].findViewById<TextView>(R.id.articleIntroText).text.isNotBlank())
        // Pictures load asynchronously, so both checks poll until a drawable is set.
        assertTrue(awaitUntil { pages[1].findViewById<ImageView>(R.id.articleImage).drawable != null })
        assertTrue(awaitUntil { details.findViewById<ImageView>(R.id.articleToolbarImage).drawable != null })
        // The neighbouring article's body loses its [grid] block and zefania markers, keeping the rest,
        // past its hymn numbers' '#' too.
        val body = shownPage(pages[0].findViewById<WebView>(R.id.articleBody))
        // The body is passed as the message, so a failure prints the whole page.
        assertTrue(body, body.contains("Matthew 1:23") && body.contains("promise of Emmanuel"))
        for (marker in listOf("[grid]", "gallery", "[/grid]", "zefaniabible")) assertFalse(body, body.contains(marker))

        // Share starts a chooser that wraps a text intent; its EXTRA_TEXT is the shown article's
        // web address.
        shadowOf(details).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://www.parish.example/index.php/pastor/item/102-a-table-prepared",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Opened with no known list, the screen shows no article, and Share sends an empty link.
        val bare = Robolectric.buildActivity(ArticleDetailsActivity::class.java).setup().get()
        shadowOf(bare).clickMenuItem(R.id.action_share)
        assertEquals("", shadowOf(bare).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aRecycledRowHidesThePictureOfAnArticleWithoutOne() {
        val activity = Robolectric.buildActivity(ArticlesActivity::class.java).setup().get()
        // Called only to wait until the first tab's rows have loaded; its result is not needed.
        titles(activity, 0)
        val fragment = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.articlePager}:0") as ArticleFragment
        val shown = (list(activity, 0).adapter as ArticlesAdapter).artilesList!![0]
        // A separate adapter over two items, the second a copy without its medium image, so that
        // one holder can be bound to each in turn.
        val adapter = ArticlesAdapter(fragment, listOf(shown, shown.copy(imageMedium = null)))
        val row = adapter.createViewHolder(list(activity, 0), 0)
        // Binding the same holder twice is what a reused row goes through. The second bind must
        // undo the thumbnail visibility the first one set.
        adapter.bindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.itemThumbNail).visibility)
        adapter.bindViewHolder(row, 1)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.itemThumbNail).visibility)
    }

    @Test
    fun russianTabsListTheRussianCategories() {
        // The language is set before the activity is built, so its first load already asks for the
        // Russian categories.
        AppSettings.getInstance(RuntimeEnvironment.getApplication())!!.preferredLanguage = "ru"
        val activity = Robolectric.buildActivity(ArticlesActivity::class.java).setup().get()
        assertEquals(listOf("Ожидание с надеждой", "Приготовленная трапеза"), titles(activity, 0))
        // The Russian second tab lists three articles where the English one lists four, so this
        // also checks that the row count comes from the Russian data.
        assertEquals(listOf("Зимний лагерь в Карпатах", "Новое здание церкви в Сибири", "Библии для Средней Азии"),
            titles(activity, 1))
    }
}
