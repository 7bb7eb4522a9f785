/*
 * Checks which playback services each screen stops. stoppedBy marks both audio and radio as
 * running on AppHelper, runs one step, then drains every stop request that was recorded and
 * returns the service class names. Live and Video stop both services, Radio stops only audio,
 * Audio stops only radio, and destroying the home screen stops both.
 */
package church.statecollege.android.media

import android.app.Activity
import church.statecollege.android.activities.AudioActivity
import church.statecollege.android.activities.LiveActivity
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.activities.RadioActivity
import church.statecollege.android.activities.VideoActivity
import church.statecollege.android.resetAppSingletons
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.AudioPlayerService
import church.statecollege.android.utils.RadioPlayerService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandOverTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetAppSingletons()

    /** Marks audio and radio as playing, runs [step], and gives the services it stopped. */
    private fun stoppedBy(step: () -> Unit): Set<String> {
        val helper = AppHelper.getInstance(app)!!
        // Both flags are set before the step, so either service can be asked to stop.
        helper.isAudioServiceRunning = true
        helper.isRadioServiceRunning = true
        step()
        // generateSequence ends at the first null, draining the stop queue so that one case's
        // requests do not carry over into the next.
        return generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toSet()
    }

    @Test
    fun startingAScreenStopsTheOtherPlayback() {
        val audio = AudioPlayerService::class.java.name
        val radio = RadioPlayerService::class.java.name
        val cases = listOf<Pair<Class<out Activity>, Set<String>>>(LiveActivity::class.java to setOf(audio, radio),
            VideoActivity::class.java to setOf(audio, radio), RadioActivity::class.java to setOf(audio),
            AudioActivity::class.java to setOf(radio))
        for ((screen, stopped) in cases) {
            // Only create() and start() are run for each screen. The screen's simple name is the
            // failure message.
            assertEquals(screen.simpleName, stopped, stoppedBy { Robolectric.buildActivity(screen).create().start() })
        }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The home screen must stop both services when it is destroyed.
        assertEquals(setOf(audio, radio), stoppedBy { home.destroy() })
    }
}
