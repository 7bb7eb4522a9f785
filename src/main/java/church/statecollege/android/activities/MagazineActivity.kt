/*
 * Lists magazine releases in a vertical RecyclerView and hands a release URL to another app
 * through onClick. The activity-scoped view model holds the list as LiveData. onCreate first
 * observes that list and then asks for it. Each emitted list replaces the adapter with a new
 * MagazineAdapter, which is given this activity as its MagazineWebviewCallback.
 */
package church.statecollege.android.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import church.statecollege.android.R
import church.statecollege.android.adapters.MagazineAdapter
import church.statecollege.android.callbacks.MagazineWebviewCallback
import church.statecollege.android.models.magazine.Magazine
import church.statecollege.android.utils.ActivityName
import church.statecollege.android.utils.UtilsHelper
import church.statecollege.android.viewmodels.MagazineViewModel

class MagazineActivity : BaseActivity(), MagazineWebviewCallback {
    private var magazineRecyclerView: RecyclerView? = null
    private lateinit var viewModel: MagazineViewModel

    override fun getShareURL(): String { return UtilsHelper.getLocalizedString(this, R.string.magazine_share_url) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_magazine)
        super.onCreate(savedInstanceState)

        toolbar?.title = UtilsHelper.getLocalizedString(this, R.string.magazine)

        magazineRecyclerView = findViewById(R.id.magazineRecyclerView)
        magazineRecyclerView?.layoutManager = LinearLayoutManager(this)
        magazineRecyclerView?.itemAnimator = DefaultItemAnimator()

        viewModel = ViewModelProviders.of(this).get(MagazineViewModel::class.java)
        // The observer is bound to this activity's lifecycle, so a list emitted after the screen
        // is destroyed reaches no adapter.
        viewModel.magazineList.observe(this, Observer<List<Magazine>> { magazines ->
            magazineRecyclerView?.adapter = MagazineAdapter(magazines, this)
        })
        // The releases are built locally on this thread, so the list is set at once.
        viewModel.getMagazineList()
    }

    override fun onDestroy() {
        // The adapter holds this activity as its callback. Clearing the adapter and the view
        // reference keeps either from outliving the screen.
        magazineRecyclerView?.adapter = null
        magazineRecyclerView = null
        super.onDestroy()
    }

    override fun getActivityName(): ActivityName { return ActivityName.MAGAZINE }

    /**
     * Opens the release's PDF in whatever app views it.
     */
    override fun onClick(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
