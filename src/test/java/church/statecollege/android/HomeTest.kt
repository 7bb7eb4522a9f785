package church.statecollege.android

import android.view.View
import android.widget.TextView
import church.statecollege.android.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun cardsFillFromServices() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(awaitUntil { activity.findViewById<View>(R.id.verseOfDayCard).visibility == View.VISIBLE })
        assertTrue(activity.findViewById<TextView>(R.id.verseOfDayScripture).text.isNotEmpty())
    }
}
