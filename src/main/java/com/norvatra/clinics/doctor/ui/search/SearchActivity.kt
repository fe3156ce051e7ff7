/*
 * Provides an ECG search screen: a submitted query goes to SearchViewModel, and the activity
 * observes its results and network state. Each result set replaces the adapter's list. The network
 * state switches the progress bar and the no-results layout, shows a snackbar on failure, or shows
 * the relogin dialog when the state is unauthorized. Opening a row starts EcgDetailActivity, or
 * EchoDetailsActivity for echo items. The keyboard is hidden on pause and on back.
 */
package com.norvatra.clinics.doctor.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clinic.ui.EcgListAdapter
import app.ecg3.ReloginActivity
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.ScreenHelper
import app.support.ViewModelFactories
import app.support.triggerBackPress
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Ecgs
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity
import com.norvatra.clinics.doctor.utils.Utils
import viewmodel.SearchViewModel
import listeners.EcgItemListener

class SearchActivity : ReloginActivity(), EcgItemListener {

    /**
     * Created on first access, which is observeViewModel during onCreate, through the shared
     * factory for the application.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this, ViewModelFactories.createFactory(application))
            .get(SearchViewModel::class.java)
    }

    /**
     * Set in onCreate before the observers are registered, so result delivery finds it in place.
     */
    private var adapter: EcgListAdapter? = null

    // Views looked up by id
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     ******************
     *      Private
     ******************
     */

    private fun onBackClicked(view: View) {
        triggerBackPress()
    }

    private fun observeViewModel() {
        // Both observers use the activity as owner, so updates arrive only while it is started and
        // stop when it is destroyed.
        viewModel.ecgs.observe(this, Observer { ecgs ->
            handleEcgResults(ecgs)
        })

        viewModel.networkState.observe(this, Observer { networkState ->
            handleNetworkState(networkState)
        })
    }

    private fun handleEcgResults(ecgs: Ecgs?) {
        // Each result set replaces the previous one. A null or zero-total result leaves the list
        // cleared, and the shown rows go with it.
        adapter?.getEcgs()?.clear()
        // Example: a total of 3 prepares and appends the rows; a total of 0 appends nothing and
        // only shows the no-results layout below.
        if (ecgs != null && ecgs.total != null && ecgs.total!!.toInt() > 0) {
            val list = prepareEcgs(ecgs)
            adapter?.appendEcgs(list)
        }
        // The whole data set is refreshed because the list was cleared and may have been refilled.
        adapter?.notifyDataSetChanged()

        // The no-results layout is hidden first and shown only for an explicit zero total; a null
        // result or a null total leaves it hidden.
        v<LinearLayout>(ViewIds.noResultsLayout)!!.visibility = View.GONE

        if (ecgs != null && ecgs.total != null && ecgs.total!!.toInt() == 0) v<LinearLayout>(ViewIds.noResultsLayout)!!.visibility =
            View.VISIBLE

    }

    /**
     * Each Ecg is changed in place by attachTimeParams, and the same list object is returned
     * rather than a copy.
     */
    private fun prepareEcgs(ecgs: Ecgs): ArrayList<Ecg> {
        for (ecg in ecgs.ecgs) {
            ecg.attachTimeParams()
        }

        return ecgs.ecgs
    }

    private fun handleNetworkState(networkState: NetworkState?) {
        if (networkState != null) {
            // Any other status falls to the empty else branch and leaves the views unchanged.
            when (networkState.status) {
                NetworkState.Status.FAILED -> {
                    v<ProgressBar>(ViewIds.searchProgressBar)!!.visibility = View.GONE
                    v<LinearLayout>(ViewIds.noResultsLayout)!!.visibility = View.GONE

                    // The back button is used as the view that anchors the snackbar.
                    Utils.showSnackbarDefault(
                        v<ImageButton>(ViewIds.backButton), networkState.msg,
                        ContextCompat.getColor(this, R.color.colorAbnormal)
                    )
                }
                NetworkState.Status.LOADING -> {
                    v<ProgressBar>(ViewIds.searchProgressBar)!!.visibility = View.VISIBLE
                    v<LinearLayout>(ViewIds.noResultsLayout)!!.visibility = View.GONE
                }
                NetworkState.Status.SUCCESS -> {
                    v<ProgressBar>(ViewIds.searchProgressBar)!!.visibility = View.GONE
                    v<LinearLayout>(ViewIds.noResultsLayout)!!.visibility = View.GONE
                }
                // Unauthorized shows the dialog from ReloginActivity and leaves the progress bar
                // as it was.
                NetworkState.Status.UNAUTHORIZED -> showReloginDialog()
                else -> {
                }
            }
        }
    }

    private fun setupSearchView() {
        val activity = this
        // The search view opens expanded and focused with the keyboard shown, so the user can type
        // at once.
        v<SearchView>(ViewIds.searchView)!!.setIconifiedByDefault(false)
        v<SearchView>(ViewIds.searchView)!!.isFocusable = true
        v<SearchView>(ViewIds.searchView)!!.setIconified(false)
        v<SearchView>(ViewIds.searchView)!!.requestFocusFromTouch()
        Utils.showKeyboard(this)

        v<SearchView>(ViewIds.searchView)!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing alone never searches; a request is made only on submit.
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null or empty query does nothing and leaves the keyboard open.
                if (query != null && query.isNotEmpty()) {
                    viewModel.search(query)
                    Utils.hideKeyboard(activity, v<SearchView>(ViewIds.searchView))
                }
                return true
            }
        })
    }

    private fun openEchoDetails(ecg: Ecg) {
        val intent = Intent(this, EchoDetailsActivity::class.java)
        // Only the ecg id is passed, under KEY_ECHO.
        intent.putExtra("KEY_ECHO", ecg.ecgid)
        startActivity(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> v(id: Int): T? {
        // Works like a lazy cache for the activity's lifetime; a miss before setContentView
        // returns null, so later !! uses depend on the content being set first.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view as T
    }

    /**
     ******************
     *      Overrides
     ******************
     */


    override fun onBackPressed() {
        Utils.hideKeyboard(this, v<SearchView>(ViewIds.searchView))
        triggerBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ScreenHelper.apply(this)
        // This must come before any v call, because every lookup in onCreate uses !!.
        setContentView(R.layout.activity_search)

        val layoutManager = LinearLayoutManager(this)
        v<RecyclerView>(ViewIds.searchRecyclerView)!!.layoutManager = layoutManager
        adapter = EcgListAdapter(this, ArrayList())
        adapter?.setListener(this)

        val user = SessionPrefs.getUser()
        // The network hub is set only when a stored user with a non-null type exists.
        user?.type?.let { adapter?.setNetworkHub(it) }
        v<RecyclerView>(ViewIds.searchRecyclerView)!!.adapter = adapter

        observeViewModel()

        v<ImageButton>(ViewIds.backButton)!!.setOnClickListener {
            onBackClicked(it)
        }

        setupSearchView()
    }

    /**
     * Selection and click callbacks are ignored here; only the opened callbacks start a screen.
     */
    override fun onEcgSelected(ecg: Ecg) {
    }

    override fun onEcgClicked(ecg: Ecg, position: Int) {
    }

    override fun onLocalEcgSelected(ecgLocalId: String) {
    }

    override fun onEcgOpened(ecg: Ecg, position: Int, isLocal: Boolean) {
        val intent = Intent(this, EcgDetailActivity::class.java)
        intent.putExtra("IS_FROM_SEARCH_ACTIVITY", true)
        // Local rows pass only their local id; remote rows pass the whole Ecg as a Parcelable in a
        // nested bundle.
        if (isLocal) {
            intent.putExtra("fromLocal", true)
            intent.putExtra("ecgLocalId", ecg.localEcgId)
        } else {
            intent.putExtra("fromLocal", false)
            val ecgBundle = Bundle()
            ecgBundle.putParcelable("KEY_ECG", ecg)
            intent.putExtra("KEY_ECG_BUNDLE", ecgBundle)
        }
        startActivity(intent)
    }

    override fun onEchoOpened(ecg: Ecg, position: Int) {
        openEchoDetails(ecg)
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden whenever the activity leaves the foreground.
        Utils.hideKeyboard(this, v<SearchView>(ViewIds.searchView))
    }
}
