/*
 * Runs the clinic's case list. The adapter is filled from EcgListCache at once. The view model's
 * LiveData then replaces it with the first server page and appends later pages as scrolling asks
 * for them. onEcgsLoaded is the one path server rows take into the list: it refreshes the cache
 * from a first page and works out from the server total whether more pages exist. Two receivers,
 * live between onStart and onStop, feed case status changes and ECGUploadService results into the
 * same adapter. prioritizingEcgId ties the row action dialog to its prioritize request and to the
 * reply that marks the row.
 */
package com.norvatra.clinics.doctor.ui.ecgList

import adapterinterface.SelectFilterListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.center.CenterViewModel
import app.center.CenterViewModelFactory
import app.clinic.EcgRepository
import app.clinic.ui.EcgListAdapter
import app.databinding.EcgListBinding
import app.ecg3.ReloginActivity
import app.prefs.SessionPrefs
import app.receiver.EcgStatusReceiver
import app.support.SoldaTecHolder
import app.telvodex.EcgListCache
import app.telvodex.EcgUploadCache
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Ecgs
import com.norvatra.clinics.doctor.bean.ErrorResponse
import com.norvatra.clinics.doctor.bean.SoldaTecData
import com.norvatra.clinics.doctor.service.ECGUploadService
import com.norvatra.clinics.doctor.ui.EcgDetailActivity
import com.norvatra.clinics.doctor.ui.contacts.ContactsBaseActivity
import com.norvatra.clinics.doctor.ui.echo.EchoDetailsActivity
import com.norvatra.clinics.doctor.ui.patientDetail.PatientDetailsActivity
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity
import com.norvatra.clinics.doctor.ui.profile.MyProfileActivity
import com.norvatra.clinics.doctor.ui.search.SearchActivity
import com.norvatra.clinics.doctor.ui.troubleshoot.TroubleShootActivity
import listeners.EcgItemListener
import soldatec.SoldaTecFragment

/**
 * The home screen: the clinic's ECG and echo cases, page by page from GET ecg/all (filtered by the
 * SoldaTec filter), with the cached list shown until the server answers, captured ECGs that are not
 * uploaded yet on top, and the way to the other screens.
 */
class EcgListActivity : ReloginActivity(), EcgItemListener, SelectFilterListener {

    lateinit var viewModel: CenterViewModel
    private lateinit var binding: EcgListBinding
    private lateinit var adapter: EcgListAdapter
    private val ecgStatusReceiver = EcgStatusReceiver()
    /**
     * Case id of the row whose action dialog was opened last. onEcgClicked sets it, the prioritize
     * button sends it and the response observer marks that row. It is not cleared when the dialog
     * closes, so it holds the last clicked case until the next click.
     */
    private var prioritizingEcgId: String? = null

    /** Results of ECGUploadService for the captured ECGs listed here. */
    private val uploadReceiver = object : BroadcastReceiver() {
        // Both actions carry the capture's local id. On success the adapter swaps it for the
        // server id from KEY_ECG_ID and a green banner shows for 3000 ms. On failure the row goes
        // back to not uploaded, so onLocalEcgSelected can send it again. Other actions are
        // ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            val localEcgId = intent?.getStringExtra(ECGUploadService.KEY_ECG_LOCAL_ID)
            when (intent?.action) {
                ECGUploadService.UPLOAD_SUCCESS_BROADCAST -> {
                    adapter.updateEcgId(localEcgId, intent.getStringExtra(ECGUploadService.KEY_ECG_ID))
                    binding.ecgUploadSuccessGreenBanner.visibility = View.VISIBLE
                    binding.ecgUploadSuccessGreenBanner.postDelayed({ binding.ecgUploadSuccessGreenBanner.visibility = View.GONE }, 3000)
                }
                ECGUploadService.UPLOAD_FAILED_BROADCAST -> adapter.markNotUploaded(localEcgId)
            }
        }
    }

    /**
     * Order matters here. The adapter must exist before showEcgs writes into it, and cached rows
     * are shown before any request starts, so cached cases are visible while the first page loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ecg_list)
        viewModel = ViewModelProvider(this, CenterViewModelFactory(EcgRepository(application), application))
            .get(CenterViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this

        adapter = EcgListAdapter(this, ArrayList())
        adapter.setListener(this)
        // The user's type reaches the adapter only when a user is stored; with none, setNetworkHub
        // is not called.
        SessionPrefs.getUser()?.type?.let { adapter.setNetworkHub(it) }
        binding.ecgRV.layoutManager = LinearLayoutManager(this)
        binding.ecgRV.adapter = adapter

        // The cached list stands until the first page arrives.
        showEcgs(EcgListCache.getAllEcgs(), true)

        observeViewModel()
        bindClickListeners()

        viewModel.reloadUser()
        // The same loadEcgs(true) call is used by swipe refresh, retry, filter apply and filter
        // removal.
        viewModel.loadEcgs(true)
        // Pending uploads are started from the rows present right now: the cached cases plus local
        // captures added by showEcgs, since the server page is not in yet. Example: two captures
        // with isEcgUploaded NOT_UPLOADED start ECGUploadService twice, once per local id.
        if (intent.getBooleanExtra("doUploadPendingECGs", false)) {
            adapter.getEcgs().filter { it.localEcgId != null && it.isEcgUploaded == "NOT_UPLOADED" }
                .forEach { onLocalEcgSelected(it.localEcgId!!) }
        }
    }

    /**
     * Receivers are registered only while the screen is started, so status changes and upload
     * results sent while it is stopped do not reach this list.
     */
    override fun onStart() {
        super.onStart()
        val statusFilter = IntentFilter()
        statusFilter.addAction("KEY_NEW_ECG_ARRIVED")
        statusFilter.addAction("KEY_ECG_CASE_STATUS_TRANSITION")
        register(ecgStatusReceiver, statusFilter)
        val uploadFilter = IntentFilter()
        uploadFilter.addAction(ECGUploadService.UPLOAD_SUCCESS_BROADCAST)
        uploadFilter.addAction(ECGUploadService.UPLOAD_FAILED_BROADCAST)
        register(uploadReceiver, uploadFilter)
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so these
     * two calls must stay paired with the registrations in onStart.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(ecgStatusReceiver)
        unregisterReceiver(uploadReceiver)
    }

    /**
     * The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps
     * from delivering to these receivers; older versions take the two-argument form.
     */
    private fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, filter)
    }

    private fun observeViewModel() {
        viewModel.getEcgs().observe(this) { ecgs -> onEcgsLoaded(ecgs) }
        viewModel.getErrors().observe(this) { error -> onLoadFailed(error) }
        // Only a case already in the adapter is updated, matched by ecgid. A null value or a case
        // not on the loaded pages is not added.
        viewModel.getEcg().observe(this) { ecg ->
            // A case whose status changed while listed: its submission fields are refreshed.
            if (ecg != null && adapter.getEcgs().any { it.ecgid == ecg.ecgid }) adapter.updateEcg(ecg)
        }
        // The reply's value is not read. Any emission marks the clicked row prioritized and hides
        // the loader and the action dialog; with prioritizingEcgId null, only the views are
        // hidden.
        viewModel.getResponse().observe(this) {
            prioritizingEcgId?.let { adapter.markPrioritized(it) }
            binding.prioritizeEcgLoader.visibility = View.GONE
            binding.ecgActionDialog.visibility = View.GONE
        }
        // The centre spinner is for an empty list only. With, say, 12 cached rows, itemCount is 12
        // and it stays hidden, leaving swipe refresh and the bottom progress to show loading.
        viewModel.getLoadingVisible().observe(this) { visible ->
            binding.ecgProgressBar.visibility = if (visible == true && adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
        // The bottom progress shown here for a next page is hidden again by onEcgsLoaded or
        // onLoadFailed.
        viewModel.getPageChanged().observe(this) { binding.bottomProgress.visibility = View.VISIBLE }
        viewModel.getCenterName().observe(this) { name -> binding.centerName.text = name }
        viewModel.getCenterStatus().observe(this) { status ->
            binding.centerSuspendedBanner.visibility = if (status == CenterStatus.SUSPENDED) View.VISIBLE else View.GONE
        }
        viewModel.getTakeEcgEnabled().observe(this) { enabled ->
            binding.fabCaptureEcg.visibility = if (enabled == true) View.VISIBLE else View.GONE
        }
        viewModel.getErrorMessage().observe(this) { message ->
            if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindClickListeners() {
        binding.swipeToRefresh.setOnRefreshListener { viewModel.loadEcgs(true) }
        // errorView is nullable in the binding, so the retry is wired only when the layout has it.
        // Hiding it first lets onLoadFailed show it again if the list is still empty.
        binding.errorView?.actionRetry?.setOnClickListener {
            binding.errorView?.root?.visibility = View.GONE
            viewModel.loadEcgs(true)
        }
        binding.ecgRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Scroll positions go to the view model only while more pages exist. It gets the
                // first visible index, the item count and the number of laid-out children (for
                // example 14, 20 and 6) and decides whether to fetch.
                if (viewModel.isHasMore()) {
                    viewModel.onScrolled(layoutManager.findFirstVisibleItemPosition(), layoutManager.itemCount, layoutManager.childCount)
                }
            }
        })
        binding.fabCaptureEcg.setOnClickListener {
            startActivity(Intent(this, PatientDetailsActivity::class.java).putExtra("startSource", "ecg_list_button"))
        }
        binding.imagebuttonProfile.setOnClickListener {
            // billingType is whatever the LiveData holds now and may be null if not loaded yet.
            // isManagedByMQ is false unless the value is exactly true.
            startActivity(Intent(this, MyProfileActivity::class.java).putExtra("billingType", viewModel.getBillingType().value)
                .putExtra("isManagedByMQ", viewModel.getManagedByMq().value == true))
        }
        binding.menuSearch.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        binding.filterLL.setOnClickListener { openFilter() }
        binding.removeFiltersBtn.setOnClickListener {
            // The shared filter is replaced with an empty SoldaTecData before the reload is
            // requested.
            SoldaTecHolder.getInstance().filterData = SoldaTecData()
            viewModel.setFilterResetPending(true)
            binding.appliedFiltersLl.visibility = View.GONE
            viewModel.loadEcgs(true)
        }
        binding.closeEcgActionBtn.setOnClickListener { binding.ecgActionDialog.visibility = View.GONE }
        binding.prioritizeEcgTv.setOnClickListener {
            // The loader stays visible until the getResponse observer hides it.
            binding.prioritizeEcgLoader.visibility = View.VISIBLE
            viewModel.fetchResponse(prioritizingEcgId)
        }
        binding.toolbar.inflateMenu(R.menu.menu_ecg_list)
        // Unknown menu ids return false, so the toolbar treats them as not handled; the three
        // known ones return true after starting their screen.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_contacts -> startActivity(Intent(this, ContactsBaseActivity::class.java))
                R.id.menu_print_settings -> startActivity(Intent(this, PrintConfigurationActivity::class.java))
                R.id.menu_troubleshoot -> startActivity(Intent(this, TroubleShootActivity::class.java))
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
    }

    /**
     * Null values are ignored. A page counts as first when viewModel.getPage() is 0 at delivery.
     * Only then is EcgListCache synced and the list replaced; otherwise rows are appended.
     */
    private fun onEcgsLoaded(ecgs: Ecgs?) {
        if (ecgs == null) return
        viewModel.setLoading(false)
        binding.swipeToRefresh.isRefreshing = false
        binding.bottomProgress.visibility = View.GONE
        binding.errorView?.root?.visibility = View.GONE
        // attachTimeParams runs on each row before it is cached or shown.
        for (ecg in ecgs.ecgs) ecg.attachTimeParams()
        val firstPage = viewModel.getPage() == 0
        if (firstPage) EcgListCache.syncEcgList(ecgs.ecgs)
        showEcgs(ecgs.ecgs, firstPage)
        // Only rows with a server id are counted, so local captures on top do not shorten paging.
        // Example: a total of 45 with 20 server rows and 2 captures gives loaded 20 < 45, so more
        // pages exist. A null total ends paging.
        val loaded = adapter.getEcgs().count { !it.ecgid.isNullOrEmpty() }
        viewModel.setHasMore(ecgs.total != null && loaded < ecgs.total!!)
        binding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /** A first page replaces the list; captured ECGs not on the server yet stay on top. */
    private fun showEcgs(ecgs: ArrayList<Ecg>, replace: Boolean) {
        // Replacing clears the adapter's own list in place, adds the page, then adds through
        // upsertEcg each cached capture of this centre that has no server id yet. Captures that
        // already have an ecgId are skipped.
        if (replace) {
            adapter.getEcgs().clear()
            adapter.appendEcgs(ecgs)
            for (cached in EcgUploadCache.getCachedEcgsForCenter()) {
                if (cached.ecgId.isNullOrEmpty()) adapter.upsertEcg(Ecg().getEcgFromCachedEcg(cached))
            }
        } else {
            adapter.appendEcgs(ecgs)
        }
        // Both paths end in a full notifyDataSetChanged, because the list was edited directly.
        adapter.notifyDataSetChanged()
    }

    /**
     * Null is ignored. Every loading indicator is stopped first, a 401 included, so no spinner is
     * left running.
     */
    private fun onLoadFailed(error: ErrorResponse?) {
        if (error == null) return
        viewModel.setLoading(false)
        binding.swipeToRefresh.isRefreshing = false
        binding.bottomProgress.visibility = View.GONE
        binding.ecgProgressBar.visibility = View.GONE
        // NetworkClient signs a 401 out and asks to log in again.
        if (error.statusCode == 401) return
        // The cached list stays; with nothing to show, the retry view takes its place.
        if (adapter.itemCount == 0) binding.errorView?.root?.visibility = View.VISIBLE
        // A missing message is passed on as an empty text.
        viewModel.showError(error.message ?: "")
    }

    private fun openFilter() {
        // The container is shown before the fragment goes in. The tag "filter" is how
        // updateFilterState finds the fragment to remove it.
        binding.filterContainerLl.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.filterContainerLl, SoldaTecFragment(), "filter")
            .commit()
    }

    override fun updateFilterState(isClose: Boolean, isApply: Boolean) {
        // Apply and close may come together. The reload and the applied-filters strip are handled
        // first, then the fragment is removed and its container hidden. The strip shows only when
        // the shared filter reports filters applied.
        if (isApply) {
            viewModel.loadEcgs(true)
            val applied = SoldaTecHolder.getInstance().filterData?.isFiltersApplied() == true
            binding.appliedFiltersLl.visibility = if (applied) View.VISIBLE else View.GONE
        }
        if (isClose) {
            supportFragmentManager.findFragmentByTag("filter")?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            binding.filterContainerLl.visibility = View.GONE
        }
    }

    override fun onEcgSelected(ecg: Ecg) {
    }

    /** The row's action: prioritize the case (allowed five minutes after it was sent). */
    override fun onEcgClicked(ecg: Ecg, position: Int) {
        // The dialog title falls back to the patient id when there is no name. The prioritize
        // button follows isPrioritizeEnable, and the loader is reset in case a previous request
        // left it showing.
        prioritizingEcgId = ecg.ecgid
        binding.ecgActionTv.text = ecg.patientName ?: ecg.patientid
        binding.prioritizeEcgTv.isEnabled = ecg.isPrioritizeEnable()
        binding.prioritizeEcgLoader.visibility = View.GONE
        binding.ecgActionDialog.visibility = View.VISIBLE
    }

    /** Uploads, again, a captured ECG whose upload failed. */
    override fun onLocalEcgSelected(ecgLocalId: String) {
        // Action 1 and the local id are all the service gets; its result comes back through
        // uploadReceiver.
        val intent = Intent(this, ECGUploadService::class.java)
        intent.putExtra("action", 1)
        intent.putExtra(ECGUploadService.PARAM_ECG_LOCAL_ID, ecgLocalId)
        startService(intent)
    }

    override fun onEcgOpened(ecg: Ecg, position: Int, isLocal: Boolean) {
        val intent = Intent(this, EcgDetailActivity::class.java)
        // A local capture is opened by its local id. A server case is passed whole, as a
        // Parcelable in a Bundle under KEY_ECG_BUNDLE.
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
        val intent = Intent(this, EchoDetailsActivity::class.java)
        // Echo details get only the case id, under KEY_ECHO.
        intent.putExtra("KEY_ECHO", ecg.ecgid)
        startActivity(intent)
    }
}
