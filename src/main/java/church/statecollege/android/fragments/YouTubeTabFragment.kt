/*
 * Shows one YouTube playlist as a vertical list of videos and forwards taps to the host activity.
 * onAttach requires the host to implement VideoClickListener. newInstance stores the playlist ID
 * in arguments, and onCreate reads it back. onCreateView sets up the RecyclerView, observes
 * YouTubeViewModel.videos for this view's lifecycle, then asks the view model to load the
 * playlist.
 */
package church.statecollege.android.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.adapters.VideoAdapter
import church.statecollege.android.models.youtube.Video
import church.statecollege.android.utils.NavigationTabs
import church.statecollege.android.viewmodels.YouTubeViewModel

class YouTubeTabFragment : Fragment() {
    private lateinit var viewModel: YouTubeViewModel
    private lateinit var callback: VideoClickListener

    private var videoRecyclerView: RecyclerView? = null

    private var playlist: String? = null

    /**
     * The host's implementation is handed to each VideoAdapter so row taps reach the activity.
     */
    interface VideoClickListener {
        fun videoClicked(video: Video)
    }

    /**
     * Builds and returns a new fragment rather than configuring this one; the bundle keys must
     * match those read in onCreate.
     */
    fun newInstance(position: Int, tab: NavigationTabs, playlist: String): YouTubeTabFragment {
        val fragment = YouTubeTabFragment()
        val bundle = Bundle()
        bundle.putInt("position", position)
        bundle.putString("tab", tab.toString())
        bundle.putString("playlist", playlist)
        fragment.arguments = bundle
        return fragment
    }

    override fun onAttach(context: Activity) {
        super.onAttach(context)

        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener for video clicks
            callback = context as VideoClickListener
        } catch (e: ClassCastException) {
            // The caller is not an Activity that implements this listener
            throw ClassCastException(context.toString()
                    + " must implement VideoClickListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            args.getInt("position", 0)
            NavigationTabs.valueOf(args.getString("tab", ""))
            // The archive playlist resource is used only when the "playlist" key is absent.
            playlist = args.getString("playlist", resources.getString(R.string.youtube_archive_playlist_id))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        val linearLayoutManager = LinearLayoutManager(context)

        videoRecyclerView = rootView?.findViewById(R.id.recyclerview)
        videoRecyclerView?.layoutManager = linearLayoutManager
        videoRecyclerView?.itemAnimator = DefaultItemAnimator()

        // Scoped to the fragment rather than its view, so the view model outlives view recreation.
        // getVideos is still called on each onCreateView.
        viewModel = ViewModelProviders.of(this).get(YouTubeViewModel::class.java)

        // Each emission replaces the adapter and hides the progress bar. The observer lives as
        // long as this view, so a recreated view adds no second one.
        viewModel.videos.observe(viewLifecycleOwner, Observer {
            videoRecyclerView?.adapter = VideoAdapter(it.items, callback)
            videoRecyclerView?.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
        })

        // With no arguments the playlist is null, nothing is requested, and the progress bar stays
        // visible.
        playlist?.let {
            viewModel.getVideos(it)
        }

        return rootView
    }
}
