package church.statecollege.android

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, where the app's network callbacks arrive, until [condition] holds or 20 s
 * have passed; returns whether it held.
 */
fun awaitUntil(condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 20000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(50)
    }
}
