/*
 * Builds the list of video playlist tabs to show, driven by boolean resource flags for archive,
 * songs, poems, instrumental, sermons and choir. Each enabled flag adds one NavigationItem with a
 * title in the API language, its tab constant and a playlist id read from the ordinary app
 * resources. Positions count only the tabs that were added, so each item's position matches its
 * index in the returned list.
 */
package church.statecollege.android.utils

import android.content.Context

import church.statecollege.android.R
import church.statecollege.android.activities.NavigationItem
import church.statecollege.android.utils.UtilsHelper.Companion.getLocalizedString

object YouTubeNavigationFactory {
    fun getYouTubeNavigationItems(applicationContext: Context): List<NavigationItem> {
        val navigationItems = ArrayList<NavigationItem>()
        // Advanced after each added tab; with archive hidden and songs shown, songs gets position
        // 0.
        var pos = 0

        if (applicationContext.resources.getBoolean(R.bool.show_video_archive)) {
            navigationItems.add(
                NavigationItem(
                    getLocalizedString(applicationContext,R.string.archive),
                    NavigationTabs.ARCHIVE,
                    applicationContext.getString(R.string.youtube_archive_playlist_id),
                    position = pos++
                )
            )
        }

        if (applicationContext.resources.getBoolean(R.bool.show_video_songs)) {
            navigationItems.add(
                NavigationItem(
                    getLocalizedString(applicationContext,R.string.songs),
                    NavigationTabs.SONGS,
                    applicationContext.getString(R.string.youtube_songs_playlist_id),
                    position = pos++
                )
            )
        }

        if (applicationContext.resources.getBoolean(R.bool.show_video_poems)) {
            navigationItems.add(
                NavigationItem(
                    getLocalizedString(applicationContext,R.string.poems),
                    NavigationTabs.POEMS,
                    applicationContext.getString(R.string.youtube_poems_playlist_id),
                    position = pos++
                )
            )
        }

        if (applicationContext.resources.getBoolean(R.bool.show_video_instrument)) {
            navigationItems.add(
                NavigationItem(
                    getLocalizedString(applicationContext,R.string.instrumental),
                    NavigationTabs.INSTRUMENTAL,
                    applicationContext.getString(R.string.youtube_instrument_playlist_id),
                    position = pos++
                )
            )
        }

        if (applicationContext.resources.getBoolean(R.bool.show_video_sermons)) {
            navigationItems.add(
                NavigationItem(
                    getLocalizedString(applicationContext,R.string.sermons),
                    NavigationTabs.SERMONS,
                    applicationContext.getString(R.string.youtube_sermons_playlist_id),
                    position = pos++
                )
            )
        }

        // Choir is the last candidate, so pos is used without incrementing; it still equals the
        // number of tabs added before it.
        if (applicationContext.resources.getBoolean(R.bool.show_video_choir)) {
            navigationItems.add(
                NavigationItem(
                    getLocalizedString(applicationContext,R.string.choir),
                    NavigationTabs.CHOIR,
                    applicationContext.getString(R.string.youtube_choir_playlist_id),
                    position = pos
                )
            )
        }

        // With every flag false the list comes back empty.
        return navigationItems
    }
}
