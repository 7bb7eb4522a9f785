package church.statecollege.android

import android.app.Application

import androidx.work.Configuration
import androidx.work.WorkManager

import church.statecollege.android.utils.ApplicationLifecycleHandler

import com.squareup.picasso.PicassoProvider

class ChurchApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Stops audio and radio as Live, Video, Radio, Audio and Home start or end.
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler())
        // SettingsFragment calls the no-argument WorkManager.getInstance(), which only returns an
        // instance made earlier; this makes it (once) from getWorkManagerConfiguration when no
        // initializer has run before the application.
        WorkManager.getInstance(this)
        // Picasso.get() takes its context from PicassoProvider, which no manifest merger declares
        // here, so it is attached as the system would attach it.
        PicassoProvider().attachInfo(this, null)
    }

    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder().build()
    }
}
