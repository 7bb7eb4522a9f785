/*
 * Shows a map centred on the church, the service times and driving directions to it, with the
 * directions drawn on the map and listed in a bottom sheet. Directions are requested from the view
 * model either with an address submitted in the search view or with the device's last known
 * location once fine location permission is granted. Results come back through routeArray, and
 * setRoutes draws one clickable polyline per step and fills the RecyclerView from the shared
 * stepList. The map arrives asynchronously in onMapReady, which replays any routes already held,
 * and onDestroy detaches the listeners and drops the map and sheet references.
 */
package church.statecollege.android.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.adapters.DirectionsAdapter
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.AppHelper
import church.statecollege.android.utils.Constants
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.MapsViewModel

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.model.DirectionsRoute
import com.google.maps.model.DirectionsStep
import com.google.maps.model.LatLng

class MapsActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Supplies the localized share link that BaseActivity asks for.
     */
    override fun getShareURL(): String {
        return UtilsHelper.getLocalizedString(this, R.string.google_maps_share_url)
    }

    private lateinit var viewModel: MapsViewModel
    /**
     * Null until onMapReady and again after onDestroy; every use goes through a safe call, so
     * drawing before the map exists does nothing.
     */
    private var mGoogleMap: GoogleMap? = null
    /**
     * The polyline last widened by a click, narrowed back to 10 on the next click.
     */
    private var lastPolyLine: Polyline? = null
    /**
     * The text last submitted in the search view, or null when directions start from the device
     * location; setRoutes uses it to choose between filling the search box and moving the camera.
     */
    private var originAddress:String? = null
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? =
        null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var language: String = "en"
    /**
     * Every step of every leg of every route, in drawing order, so an index here matches an
     * adapter row and a clicked polyline can be turned into a scroll position.
     */
    private var stepList: MutableList<DirectionsStep> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maps)
        viewModel =
            ViewModelProviders.of(this).get(MapsViewModel::class.java)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.map)

        // The cast throws if the fragment is missing or not a SupportMapFragment; the map itself
        // is delivered later to onMapReady.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)
        (mapFragment as SupportMapFragment).let {
            it.getMapAsync(this)
        }
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(this)


        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // init the bottom sheet behavior
        findViewById<LinearLayout>(R.id.bottom_sheet)?.let {
            // If the layout has no bottom_sheet this stays null and all later sheet changes are
            // skipped.
            bottomSheetBehavior = BottomSheetBehavior.from(it)
        }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.directionsRecyclerView)?.let {
            it.layoutManager = layoutManager
        }
        findViewById<RecyclerView>(R.id.directionsRecyclerView)?.let {
            it.itemAnimator = DefaultItemAnimator()
        }

        findViewById<SearchView>(R.id.mapsSearchView)?.let {
            it.queryHint = UtilsHelper.getLocalizedString(
                this,
                R.string.enter_your_address
            )
        }

        findViewById<SearchView>(R.id.mapsSearchView)?.let {
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Stores the typed address and asks for directions with no coordinates, so the
                // view model routes from the address; returning true marks the submit as handled.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    originAddress = query
                    viewModel.getDirections(query, null)

                    return true
                }


                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        }

        findViewById<SearchView>(R.id.mapsSearchView)?.let {
            it.setOnClickListener {
                // Collapses the sheet when the search view is tapped so the map stays in view.
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }


        findViewById<FloatingActionButton>(R.id.mapLocationFab)?.let {
            it.setOnClickListener {

                // With permission already granted the location is fetched at once; otherwise the
                // request is made and onRequestPermissionsResult continues the flow.
                if (isLocationEnabled()) {
                    getLastKnownLocation()
                } else {
                    //request location permission
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        Constants.LOCATION_REQUEST_CODE
                    )
                }
            }
        }


        findViewById<LinearLayout>(R.id.mapSiteRow)?.let {
            it.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://${resources.getString(R.string.church_web_site)}")
                startActivity(i)
            }
        }

        // Falls back to "en" when AppHelper has no instance or no apiLanguage.
        language = AppHelper.getInstance(applicationContext)?.apiLanguage ?: "en"

        viewModel.weekDayService.observe(this, Observer {
            findViewById<TextView>(R.id.mapTimeFriday)?.text = it
        })

        viewModel.sundayMorningService.observe(this, Observer {
            findViewById<TextView>(R.id.mapTimeSunMorning)?.text = it
        })

        viewModel.sundayEveningService.observe(this, Observer {
            findViewById<TextView>(R.id.mapTimeSunEvening)?.text = it
        })

        // Fires for each new routes result and with the current value when the activity starts
        // observing.
        viewModel.routeArray.observe(this, Observer {
            setRoutes(it)
        })

        // Loads the service times shown by the three observers above in the chosen language.
        viewModel.getCalendarEvents(language)


    }

    /**
     * Switches the sheet from the info box to the directions box, wipes the map and stepList, then
     * redraws every step and rebuilds the adapter; wiping first keeps old steps from surviving a
     * new result.
     */
    private fun setRoutes(routes: Array<DirectionsRoute>) {
        findViewById<LinearLayout>(R.id.bottomSheetInfoBox)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.bottomSheetDirectionsBox)?.visibility = View.VISIBLE

        mGoogleMap?.let {
            // clear removes all markers as well as polylines, so the church marker added in
            // onMapReady is gone after the first route is drawn.
            it.clear()
        }
        stepList.clear()

        // Without a typed address, show the route's start address; otherwise center on the start
        if (originAddress == null) {

            findViewById<SearchView>(R.id.mapsSearchView)?.let {

                it.setQuery(routes.firstOrNull()?.legs?.firstOrNull()?.startAddress, false)
            }
        } else {

            // Centres on the start of the first leg, where the typed address was placed by the
            // directions result.
            routes.firstOrNull()?.legs?.firstOrNull()?.startLocation?.let {
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLng(
                        com.google.android.gms.maps.model.LatLng(
                            it.lat,
                            it.lng
                        )
                    )
                )

            }
        }

        // For example, two routes with one leg of three steps each give six polylines and six
        // stepList entries, and index 4 is the second step of the second route.
        for (route in routes) {
            route.legs?.forEach { leg ->
                leg.steps?.forEach { step ->
                    val polylineOptions = PolylineOptions()

                    // The decoded points use the directions library's LatLng and must be copied
                    // into the Android map LatLng that PolylineOptions accepts.
                    step.polyline.decodePath().forEach {
                        polylineOptions.add(
                            com.google.android.gms.maps.model.LatLng(
                                it.lat,
                                it.lng
                            )
                        )
                    }
                    polylineOptions.color(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.border_color
                        )
                    )
                    // Clicks on the line reach the listener set in onMapReady, which reads the
                    // step back from the tag.
                    polylineOptions.clickable(true)
                    val stepPolyline = mGoogleMap?.addPolyline(polylineOptions)
                    stepPolyline?.tag = step
                    // 10 is the unselected width that the click listener restores.
                    stepPolyline?.width = 10f
                    // The step is kept even when the map is null, but the adapter below is only
                    // built once a map exists.
                    stepList.add(step)
                }
            }
        }

        mGoogleMap?.let {
            findViewById<RecyclerView>(R.id.directionsRecyclerView)?.let {
                // DirectionsAdapter needs the map, so without one the list stays empty until
                // onMapReady replays the routes.
                it.adapter = DirectionsAdapter(mGoogleMap!!, stepList)
            }

        }

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Detaches map and view listeners and releases references before the activity goes away.
     */
    override fun onDestroy() {
        mGoogleMap?.let {
            it.setOnPolylineClickListener(null)
        }
        lastPolyLine = null

        mGoogleMap = null

            findViewById<LinearLayout>(R.id.mapSiteRow)?.let {
                it.setOnClickListener(null)
            }


            findViewById<FloatingActionButton>(R.id.mapLocationFab)?.let {
                it.setOnClickListener(null)
            }


            findViewById<SearchView>(R.id.mapsSearchView)?.let {
                it.setOnQueryTextListener(null)
            }


        findViewById<SearchView>(R.id.mapsSearchView)?.let {
            it.setOnClickListener(null)
        }

        findViewById<RecyclerView>(R.id.directionsRecyclerView)?.let {
            it.adapter = null
        }


        stepList.clear()

        bottomSheetBehavior = null

        super.onDestroy()
    }

    override fun getActivityName() = ActivityName.MAP

    /**
     * Adds the church marker, positions the camera, installs the polyline click handler and
     * replays stored routes.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap


        val churchLatLng =
            com.google.android.gms.maps.model.LatLng(
                resources.getString(R.string.church_lat).toDouble(),
                resources.getString(R.string.church_lng).toDouble()
            )

        mGoogleMap?.addMarker(
            MarkerOptions()
                .position(churchLatLng)
                .title(resources.getString(R.string.church_name_full))
        )


        mGoogleMap?.let {
            // Jumps straight to the church, then zooms to level 15 over 2000 ms.
            it.moveCamera(CameraUpdateFactory.newLatLng(churchLatLng))
        }
        mGoogleMap?.animateCamera(
            CameraUpdateFactory.zoomTo(15f),
            2000,
            null
        )

        mGoogleMap?.let {
            it.setOnPolylineClickListener {
                // The previous polyline is reset before the new one is widened, so clicking the
                // same polyline twice leaves it at 20.
                lastPolyLine?.width = 10f

                it?.width = 20f

                lastPolyLine = it
                // The safe cast gives null for a polyline without a step tag, and indexOf then
                // returns -1, so nothing scrolls; clicking the fourth polyline drawn gives index 3
                // and scrolls to the fourth row.
                val step = lastPolyLine?.tag as? DirectionsStep
                val index = stepList.indexOf(step)

                if (index >= 0 && index < stepList.size) {
                    findViewById<RecyclerView>(R.id.directionsRecyclerView)?.let {
                        it.scrollToPosition(index)
                    }

                }
            }
        }

            // Routes that arrived before the map was ready, or that the view model kept across a
            // configuration change, are drawn now.
            viewModel.routeArray.value?.let {
            setRoutes(it)
        }



    }

    // Requests directions from the last known location and moves the camera there.

    private fun getLastKnownLocation() {
        // The location call needs the permission, so it is checked again here; lastLocation can
        // succeed with null when no recent fix exists, and then nothing happens.
        if (isLocationEnabled()) {
            fusedLocationClient.lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        location?.let {
                            // Clearing the typed address makes setRoutes put the route's start
                            // address into the search box instead of moving the camera.
                            originAddress = null
                            viewModel.getDirections(originAddress, com.google.maps.model.LatLng(
                                it.latitude,
                                it.longitude
                            )
                            )

                            mGoogleMap?.let { it.moveCamera(
                                CameraUpdateFactory.newLatLng(
                                    com.google.android.gms.maps.model.LatLng(location.latitude, location.longitude)
                                )
                            ) }

                            // Shows the device's own position dot; the permission this needs was
                            // checked before the location request.
                            mGoogleMap?.let { it.setMyLocationEnabled(true) }
                        }
                    }
                })
        }
    }






    /**
     * Checks only the fine location permission, not whether location services are switched on.
     */
    private fun isLocationEnabled(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // check whether location permission granted or not
        if (requestCode == Constants.LOCATION_REQUEST_CODE) {
            // grantResults is empty when the request is cancelled, and only one permission was
            // requested, so the first entry decides.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastKnownLocation()
            }
        }
    }

}
