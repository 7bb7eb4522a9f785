/*
 * Robolectric tests of MapsActivity that drive its views and then read the map and bottom sheets.
 * setUp resets the app singletons, runs the activity through its lifecycle and captures the
 * GoogleMap from the map fragment. Each test clicks or types into views and checks markers,
 * polylines, camera target and sheet visibility. Results that arrive later are waited for with
 * awaitUntil, or by idling the main looper, before the checks.
 */
package church.statecollege.android.places

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.activities.MapsActivity
import church.statecollege.android.awaitUntil
import church.statecollege.android.resetAppSingletons
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private lateinit var activity: MapsActivity
    private lateinit var map: GoogleMap

    @Before
    fun setUp() {
        resetAppSingletons()
        // setup() takes the activity through create, start, resume and visible. The map field is
        // set only in the getMapAsync callback on the next line, and the tests read it directly.
        // They therefore rely on that callback having run by then; otherwise the lateinit read
        // throws.
        activity = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** The row texts of the directions list (instruction, then duration and distance). */
    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.directionsRecyclerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a fresh holder for each position instead of reading laid-out children,
        // so every row is checked whether or not the list was laid out. View type 0 is passed for
        // every row.
        return (0 until adapter.itemCount).map { i -> adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView }
    }

    @Test
    fun churchServiceTimesAndDrivingRouteFromTypedAddress() {
        val marker = map.markers.single()
        assertEquals(activity.getString(R.string.church_name_full), marker.title)
        assertEquals(activity.getString(R.string.church_lat).toDouble(), marker.position.latitude, 1e-9)
        assertEquals(activity.getString(R.string.church_lng).toDouble(), marker.position.longitude, 1e-9)

        // Service times: Friday, and Sunday split at noon into morning and evening.
        assertTrue(awaitUntil { view<TextView>(R.id.mapTimeSunEvening).text.isNotEmpty() })
        // Matches a range such as 10:30 AM - 12:00 PM. The Sunday morning row must start in AM,
        // and the evening row must start and end in PM.
        val hours = "\\d{1,2}:\\d\\d [AP]M - \\d{1,2}:\\d\\d [AP]M"
        assertTrue(view<TextView>(R.id.mapTimeFriday).text.matches(Regex("Fri, $hours")))
        assertTrue(view<TextView>(R.id.mapTimeSunMorning).text.matches(Regex("Sun, \\d{1,2}:\\d\\d AM - \\d{1,2}:\\d\\d [AP]M")))
        assertTrue(view<TextView>(R.id.mapTimeSunEvening).text.matches(Regex("Sun, \\d{1,2}:\\d\\d PM - \\d{1,2}:\\d\\d PM")))

        view<View>(R.id.mapSiteRow).performClick()
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://" + activity.getString(R.string.church_web_site), site.dataString)

        // The route is fetched off the main thread: the submit returns before it arrives.
        view<SearchView>(R.id.mapsSearchView).setQuery("Old Main", true)
        assertTrue(map.polylines.isEmpty())
        assertTrue(awaitUntil { map.polylines.isNotEmpty() })
        assertEquals(View.VISIBLE, view<View>(R.id.bottomSheetDirectionsBox).visibility)
        val rows = rows()
        assertEquals(map.polylines.size, rows.size)
        for (row in rows) {
            // Titles must mention Street and hold no angle bracket, so no markup is left in them.
            // Subtitles read like 3 mins 0.4 mi or 1 min 500 ft.
            assertTrue(row.findViewById<TextView>(R.id.itemTitle).text.matches(Regex("[^<>]*Street[^<>]*")))
            assertTrue(row.findViewById<TextView>(R.id.itemSubTitle).text.matches(Regex("\\d+ mins? [\\d.]+ (ft|mi)")))
        }
        val last = map.polylines.size - 1
        // Tapping the last row must move the camera target to the final point of the last
        // polyline, within 1e-6 degrees.
        rows[last].findViewById<View>(R.id.recyclerViewItem).performClick()
        val end = map.polylines[last].points.last()
        assertEquals(end.latitude, map.cameraTarget.latitude, 1e-6)
        assertEquals(end.longitude, map.cameraTarget.longitude, 1e-6)

        assertTrue(map.performPolylineClick(map.polylines[0]))
        assertTrue(map.performPolylineClick(map.polylines[last]))
        // After clicking polyline 0 and then the last one, polyline 0 has width 10 and the last
        // has width 20.
        assertEquals(listOf(10f, 20f), listOf(map.polylines[0].width, map.polylines[last].width))
    }

    @Test
    fun locationButtonRoutesFromLastKnownLocation() {
        view<View>(R.id.mapLocationFab).performClick()
        // The FAB must ask for fine location only. The test answers that request itself through
        // onRequestPermissionsResult.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        val app = RuntimeEnvironment.getApplication()
        // The grant and a GPS last-known fix are set before the result is delivered, so both are
        // in place when the activity handles it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.8122; longitude = -77.8561; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertTrue(awaitUntil { map.polylines.isNotEmpty() })
        assertEquals("Beaver Stadium, University Park, PA", view<SearchView>(R.id.mapsSearchView).query.toString())
        assertEquals(40.8122, map.polylines[0].points.first().latitude, 1e-5)
        assertTrue(map.isMyLocationEnabled)
    }

    @Test
    fun unknownAddressLeavesScreenAsItWas() {
        view<SearchView>(R.id.mapsSearchView).setQuery("Nowhere Such Place 99999", true)
        // Runs the tasks queued on the main looper, so anything the failed search posted is
        // applied before the checks. The screen must keep only the church marker and the info box,
        // with no route and no directions adapter.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, map.markers.size)
        assertTrue(map.polylines.isEmpty())
        assertEquals(View.VISIBLE, view<View>(R.id.bottomSheetInfoBox).visibility)
        assertEquals(View.GONE, view<View>(R.id.bottomSheetDirectionsBox).visibility)
        assertNull(view<RecyclerView>(R.id.directionsRecyclerView).adapter)
    }
}
