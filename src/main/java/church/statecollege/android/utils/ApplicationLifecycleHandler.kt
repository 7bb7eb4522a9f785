/*
 * Stops the media services from activity lifecycle callbacks so that their playback does not
 * overlap with another screen's playback. Starting a live or video screen stops both audio and
 * radio, a radio screen stops audio, and an audio screen stops radio. Destroying the main activity
 * stops both services. Every call goes through AppHelper.getInstance(context), which creates the
 * singleton and its player if they do not exist yet.
 */
package church.statecollege.android.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

import church.statecollege.android.activities.AudioActivity
import church.statecollege.android.activities.LiveActivity
import church.statecollege.android.activities.MainActivity
import church.statecollege.android.activities.RadioActivity
import church.statecollege.android.activities.VideoActivity

class ApplicationLifecycleHandler : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        if (activity is LiveActivity || activity is VideoActivity) {
            AppHelper.getInstance(activity.applicationContext)?.stopAudioService(activity.applicationContext)
            AppHelper.getInstance(activity.applicationContext)?.stopRadioService(activity.applicationContext)
        } else if (activity is RadioActivity) {
            AppHelper.getInstance(activity.applicationContext)?.stopAudioService(activity.applicationContext)
        } else if (activity is AudioActivity) {
            AppHelper.getInstance(activity.applicationContext)?.stopRadioService(activity.applicationContext)
        }
    }

    /**
     * These callbacks are required by the interface and do nothing.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity?) {}
    override fun onActivityPaused(activity: Activity?) {}
    override fun onActivityStopped(activity: Activity?) {}
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity?) {
        if (activity is MainActivity) {
            AppHelper.getInstance(activity.applicationContext)?.stopAudioService(activity.applicationContext)
            AppHelper.getInstance(activity.applicationContext)?.stopRadioService(activity.applicationContext)
        }
    }

}
