/*
 * Checks the Russian localization. The first test parses the English and Russian strings.xml files
 * from the source tree. It then resolves each translatable name through English and Russian
 * Resources and collects any name that has no Russian entry, is blank in Russian, or reads the
 * same as the English. The second test builds the About screen on a device with the "ru" qualifier
 * and reads its toolbar title and the label of the language-switch item.
 */
package church.statecollege.android.home

import android.content.res.Configuration
import androidx.appcompat.widget.Toolbar
import church.statecollege.android.R
import church.statecollege.android.activities.AboutUsActivity
import church.statecollege.android.resetAppSingletons
import java.io.File
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LanguagesTest {
    /**
     * Runs before each test in this class.
     */
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun everyTranslatableStringHasARussianText() {
        val app = RuntimeEnvironment.getApplication()
        // Builds Resources for one language from a copy of the app's configuration, leaving the
        // app's own configuration unchanged.
        fun resources(language: String) = app.createConfigurationContext(
            Configuration(app.resources.configuration).apply { setLocale(Locale(language)) }).resources
        val (en, ru) = resources("en") to resources("ru")
        // Paths are resolved against the working directory, so these src/main/res paths only
        // resolve when tests run from the module root. Returns every <string> element in document
        // order.
        fun strings(file: String) = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(file))
            .getElementsByTagName("string").let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }
        val names = strings("src/main/res/values/strings.xml")
            .filter { it.getAttribute("translatable") != "false" }.map { it.getAttribute("name") }
        val russian = strings("src/main/res/values-ru/strings.xml").map { it.getAttribute("name") }
        // Guards that the name list still holds the 66 book names and these short names, so the
        // check below cannot pass on a list that has lost them.
        assertTrue(names.containsAll((1..66).map { "bible_book_$it" } +
            listOf("c61", "bio121", "nt365", "nt83", "ot282", "otnt365", "prov31", "SYC15", "s61", "ttb", "zef")))
        // Each has a Russian text of its own; only an acronym (SYC) may read the same in both.
        val untranslated = names.filter {
            // The resource id is looked up by reflection on the generated R.string class.
            val id = R.string::class.java.getField(it).getInt(null)
            val (english, text) = en.getString(id) to ru.getString(id)
            // A name is listed if it has no values-ru entry, a blank Russian text, or Russian text
            // equal to the English text where the English is not all uppercase. For example,
            // "SYC15" equals its own uppercase and may match, while an English "Bible" matched in
            // Russian would be listed, because "BIBLE" differs from it.
            it !in russian || text.isBlank() || (text == english && english != english.uppercase())
        }
        // Comparing with an empty list makes a failure print the offending names.
        assertEquals(emptyList<String>(), untranslated)
    }

    @Test
    @Config(qualifiers = "ru")
    fun theLanguageFollowsARussianDevice() {
        // The "ru" qualifier sets the device locale before the activity is built.
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("О нас", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Перейти на английский",
            activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_switch_language).title.toString())
    }
}
