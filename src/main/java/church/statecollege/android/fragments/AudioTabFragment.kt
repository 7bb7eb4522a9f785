/*
 * Shows one tab's audio playlist in a RecyclerView, filling it from either of two sources. One
 * source is an AudioPlaylistDataModel posted on EventBus. The other is the activity-scoped
 * AudioViewModel, read once the view exists. Both go through setAdapter, which ignores models for
 * other tabs. EventBus registration spans onCreate to onDestroy, so a post can arrive before
 * onCreateView has built the list; setAdapter then binds nothing, and onViewCreated catches up
 * from the view model.
 */
package church.statecollege.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import church.statecollege.android.R
import church.statecollege.android.adapters.AudioAdapter
import church.statecollege.android.eventbus.AudioPlaylistDataModel
import church.statecollege.android.utils.NavigationTabs
import church.statecollege.android.viewmodels.AudioViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment that displays the audio playlist of one navigation tab.
 */
class AudioTabFragment: Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroy; while it is null, setAdapter skips binding.
     */
    private var audioRecyclerView: RecyclerView? = null
    /**
     * The page's tab, compared against every posted model so that only matching playlists are
     * shown.
     */
    private var tab: NavigationTabs? = null

    /**
     * The tab is stored by its enum name so that onCreate can rebuild it with valueOf.
     */
    fun newInstance(position: Int, tab: NavigationTabs): AudioTabFragment {
        val fragment = AudioTabFragment()
        val args = Bundle()
        args.putInt("position", position)
        args.putString("tab", tab.toString())
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        val args: Bundle? = arguments
        if (args != null) {
            args.getInt("position", 0)
            // valueOf needs exactly the name that newInstance wrote with toString.
            this.tab = NavigationTabs.valueOf(args.getString("tab", ""))
        }
    }

    override fun onDestroy() {
        // Unregistering first stops events from arriving while the fields below are being cleared.
        EventBus.getDefault().unregister(this)
        audioRecyclerView?.adapter = null
        audioRecyclerView = null
        tab = null
        super.onDestroy()
    }

    /**
     * MAIN delivery puts the handler on the UI thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setAdapter(model: AudioPlaylistDataModel) {
        // A model for any tab other than this page's is dropped without effect.
        if (model.navigationTabs == tab) {
            audioRecyclerView?.let {
                it.visibility = View.VISIBLE
                // Each matching post replaces the whole adapter with a new one over the given
                // list.
                it.adapter = AudioAdapter(model.playlist)
            }

            // Without a view, as in the back stack, there is no progress bar to hide.
            val progressBar = view?.findViewById<ProgressBar>(R.id.progress_bar)
            progressBar?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        val mLayoutManager = LinearLayoutManager(context)

        audioRecyclerView = view.findViewById(R.id.recyclerview)
        audioRecyclerView?.layoutManager = mLayoutManager
        audioRecyclerView?.itemAnimator = DefaultItemAnimator()

        return view
    }

    /**
     * A list that loaded before this page existed was posted to no one, so it is taken from the
     * activity's view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProviders.of(requireActivity()).get(AudioViewModel::class.java)
        // Every tab except SONGS reads the sermons data; value is the current snapshot and is null
        // if nothing has loaded yet.
        val playlist = if (tab == NavigationTabs.SONGS) viewModel.songLiveDataList.value else viewModel.sermonsLiveData.value
        // Binding needs both a tab and a playlist; otherwise the progress bar keeps showing until
        // a matching event arrives.
        tab?.let { tab -> playlist?.let { setAdapter(AudioPlaylistDataModel(tab, it)) } }
    }
}
