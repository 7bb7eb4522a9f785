/*
 * Lists the steps of a route from the Maps directions model. Tapping a step moves the given
 * GoogleMap's camera to where that step ends. The title is the step's HTML instructions turned
 * into text by UtilsHelper and trimmed. The subtitle joins the step's duration and distance
 * strings. The map passed in at construction is the only one the clicks act on.
 */
package church.statecollege.android.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.utils.UtilsHelper

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.model.DirectionsStep

class DirectionsAdapter(val mGoogleMap: GoogleMap, val directionSteps: List<DirectionsStep>?) : RecyclerView.Adapter<DirectionsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder
        = MyViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.directions_recycler_view_item, parent, false))

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // With a null list, getItemCount is 0, so this guard only matters if binding is called
        // anyway.
        if (directionSteps != null) {
            val step = directionSteps[position]
            if (step != null) {
                holder.title?.text =
                    UtilsHelper.getHtmlText(step.htmlInstructions).trim()

                // Example subtitle: "5 mins 1.2 km".
                holder.subtitle?.text =
                    step.duration?.humanReadable + " " + step.distance.humanReadable
                holder.item?.setOnClickListener {
                    val loc = step.endLocation
                    // The step's end coordinates are copied into the map SDK's LatLng type.
                    // moveCamera jumps there without animation and keeps the current zoom.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(loc!!.lat, loc.lng)))
                }
            }
        }
    }

    /**
     * Returns 0 when there are no steps.
     */
    override fun getItemCount(): Int
        = directionSteps?.size ?: 0


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView? = itemView.findViewById(R.id.itemTitle)
        var subtitle: TextView? = itemView.findViewById(R.id.itemSubTitle)
        var item: LinearLayout? = itemView.findViewById(R.id.recyclerViewItem)
    }

}
