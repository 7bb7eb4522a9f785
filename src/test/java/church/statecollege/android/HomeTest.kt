package church.statecollege.android

import android.os.Looper
import android.view.View
import android.widget.TextView
import church.statecollege.android.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun cardsFillFromServices() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.findViewById<View>(R.id.verseOfDayCard).visibility == View.VISIBLE) break
            Thread.sleep(100)
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.verseOfDayCard).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.verseOfDayScripture).text.isNotEmpty())
    }
}
