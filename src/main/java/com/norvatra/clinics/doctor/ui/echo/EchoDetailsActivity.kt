/*
 * Shows one echo case whose id comes from the KEY_ECHO intent extra: patient header, diagnosis
 * status, impression HTML, a media pager and a tabbed detail pager. onCreate puts up a shimmer
 * overlay, wires the adapters and subscribes to the EchoViewModel's LiveData, and each observer
 * rewrites the matching views; the first SUCCESS network state takes the overlay down. Views are
 * reached through findViewCached, which memoizes lookups by id. Media playback either shares a
 * file already stored or starts a download that EchoFileDownloadCallback completes, calling
 * resetPlayState back on this activity. Broadcast receivers live from onStart to onStop, and
 * onResume refreshes the view model each time.
 */
package com.norvatra.clinics.doctor.ui.echo

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.EchoMediaData
import com.norvatra.clinics.doctor.bean.EchoMediaType
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.activities.ViewReportActivity
import com.norvatra.clinics.doctor.ui.echo.submitDiagnosis.EchoSubmitDiagnosisActivity
import com.norvatra.clinics.doctor.ui.echoGallery.MediaGalleryActivity
import com.norvatra.clinics.doctor.utils.Utils
import app.support.AnalyticsTracker
import app.ecg3.ReloginActivity
import app.resources.ViewIds
import echo.media.MediaPagerAdapter
import pager.EchoDetailsPagerAdapter
import app.prefs.SessionPrefs
import app.receiver.EchoAttachmentProgressReceiver
import app.receiver.EcgStatusReceiver
import app.support.DateUtil
import app.support.DeviceUtils
import app.support.EcgEchoHolder
import app.support.ScreenHelper
import app.support.ViewModelFactories
import app.support.setupScrollableView
import app.support.triggerBackPress
import app.lifecycle.LifecycleApplication
import viewmodel.EchoViewModel
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref

class EchoDetailsActivity : ReloginActivity() {

    /**
     * Memo for findViewCached, keyed by view id; only lookups that found a view are stored.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var echoId: String? = null
    private var mediaAdapter: MediaPagerAdapter? = null
    private var mediaPageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Built on first read with a factory carrying echoId. That first read happens in
     * observeViewModel, after onCreate has read echoId, so the id is in place; if echoId is null
     * the default factory is used instead.
     */
    private val viewModelLazy = lazy {
        val viewModelFactory = echoId?.let { ViewModelFactories.echoViewModelFactory(application, it) }
        ViewModelProvider(this@EchoDetailsActivity, viewModelFactory ?: defaultViewModelProviderFactory).get(EchoViewModel::class.java)
    }
    private val newEcgReceiver = EcgStatusReceiver()
    private val attachmentProgressReceiver = EchoAttachmentProgressReceiver()

    fun getEchoId() = echoId

    /**
     * Calls findViewById only on a cache miss. A lookup that finds nothing is not cached and the
     * !! then throws NullPointerException, so callers must pass ids that exist in the content
     * view.
     */
    fun findViewCached(resId: Int): View {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById<View>(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 999 with RESULT_OK and non-null data takes the echo parked in
        // EcgEchoHolder, empties that slot and pushes the echo into the view model. Android
        // delivers results before onResume, so this read happens before onResume clears the
        // holder. Any exception is only logged.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val echo = EcgEchoHolder.getInstance().echo
                EcgEchoHolder.getInstance().echo = null
                getViewModel().updateEcho(echo)
            } catch (e: Exception) {
                Log.d("Error", "" + e.localizedMessage)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        ScreenHelper.applyScreenSettings(this)
        setContentView(R.layout.activity_echo_details_new)

        // The overlay and shimmer stay up until onNetworkStateChanged sees the first SUCCESS. Both
        // back buttons, the toolbar one and the one inside the shimmer layout, just trigger a back
        // press.
        findViewCached(ViewIds.loadingOverlay).visibility = View.VISIBLE
        (findViewCached(ViewIds.shimmerLayout) as ShimmerFrameLayout).visibility = View.VISIBLE
        setSupportActionBar(findViewCached(ViewIds.toolbar) as Toolbar)
        (findViewCached(ViewIds.btnBack) as ImageButton).setOnClickListener { onBackButtonClick(this@EchoDetailsActivity, it) }
        (findViewCached(ViewIds.shimmerLayout) as ShimmerFrameLayout).findViewById<ImageButton>(ViewIds.btnBack).setOnClickListener { onCloseButtonClick(this@EchoDetailsActivity, it) }

        // May be null when the extra is missing; the case id label then shows "-".
        echoId = intent.getStringExtra("KEY_ECHO")

        if (intent != null) {
            // With no NOTIFICATION_ID extra this cancels notification id 0.
            val notificationId = intent.getIntExtra("NOTIFICATION_ID", 0)
            NotificationManagerCompat.from(this).cancel(notificationId)
            AnalyticsTracker.onNotificationOpened()
        }

        // The adapter is kept in mediaAdapter so onMediaListChanged and setupMediaPager can reach
        // it. The tab layout is then tied to the detail ViewPager, so its tabs follow that pager's
        // adapter.
        MediaPagerAdapter(this).also {
            mediaAdapter = it
            findViewCached(ViewIds.layoutMedia).findViewById<ViewPager2>(ViewIds.mediaPager).adapter = it
        }

        (findViewCached(ViewIds.viewPager) as ViewPager).adapter = EchoDetailsPagerAdapter(this, supportFragmentManager)
        (findViewCached(ViewIds.tabLayout) as TabLayout).setupWithViewPager(findViewCached(ViewIds.viewPager) as ViewPager)
        // Must run after echoId is set, because it triggers the lazy view model creation.
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the Echo folder under the app's internal files directory, with everything inside
        // it.
        val echoFolder = File(filesDir, "Echo");
        if (echoFolder.exists() && echoFolder.isDirectory) {
            echoFolder.deleteRecursively()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes to the foreground, so the echo is reloaded every time.
        // setAppStarted(false) here pairs with the true set when a share is handed off.
        EcgEchoHolder.getInstance().clear()
        getViewModel().refresh()
        LifecycleApplication.setAppStarted(false)
    }

    override fun onStart() {
        super.onStart()

        // These registrations must stay paired with the unregister calls in onStop; unregistering
        // a receiver that is not registered throws IllegalArgumentException. From Android 13 the
        // new-ECG receiver is registered as exported and the progress receiver as not exported;
        // older versions take no flag.
        val newEcgFilter = IntentFilter()
        newEcgFilter.addAction("KEY_NEW_ECG_ARRIVED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newEcgReceiver, newEcgFilter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(newEcgReceiver, newEcgFilter)
        }

        val progressFilter = IntentFilter()
        progressFilter.addAction("KEY_ECHO_ATTACHMENT_PROGRESS")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(attachmentProgressReceiver, progressFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(attachmentProgressReceiver, progressFilter)
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(newEcgReceiver)
        unregisterReceiver(attachmentProgressReceiver)
    }

    fun getViewModel() = viewModelLazy.value

    /**
     * Hides the loading overlay and stops and hides the shimmer.
     */
    private fun stopShimmer() {
        findViewCached(ViewIds.loadingOverlay).visibility = View.GONE
        (findViewCached(ViewIds.shimmerLayout) as ShimmerFrameLayout).stopShimmer()
        (findViewCached(ViewIds.shimmerLayout) as ShimmerFrameLayout).visibility = View.GONE
    }

    /**
     * Ignores the posted value and reads message() and messageSuccess() from the view model
     * instead. The color is colorNormal only when messageSuccess is true; false or null gives
     * colorAbnormal.
     */
    private fun onStatusMessageChanged(activity: EchoDetailsActivity, it: String?) {
        Utils.showSnackbarDefault(
            activity.findViewCached(ViewIds.coordinatorLayout) as CoordinatorLayout,
            getViewModel().message().value as String?,
            ContextCompat.getColor(activity, if (getViewModel().messageSuccess().value == true) R.color.colorNormal else R.color.colorAbnormal)
        )
    }

    private fun onBackButtonClick(activity: EchoDetailsActivity, view: View) {
        activity.triggerBackPress()
    }

    private fun onCloseButtonClick(activity: EchoDetailsActivity, view: View) {
        activity.triggerBackPress()
    }

    /**
     * Opens the diagnosis form for the same case id with a slide-up and fade-in transition.
     */
    private fun startSubmitDiagnosis() {
        ActivityOptions.makeCustomAnimation(this, R.anim.slide_up, R.anim.fade_in).also { options ->
            Intent(this, EchoSubmitDiagnosisActivity::class.java).also {
                it.putExtra("KEY_ECHO", echoId);
                startActivity(it, options.toBundle())
            }
        }

    }

    private fun setupMediaPager() {
        // The count is 0 when there is no adapter. The next arrow is only switched on here, when
        // the count is above 1, and the page listener hides it again on the last page.
        val mediaCount = mediaAdapter?.itemCount ?: 0;
        findViewCached(ViewIds.layoutMedia).findViewById<TextView>(ViewIds.tvMediaCount).text = mediaAdapter?.getCountSummary()
        if (mediaCount > 1) {
            findViewCached(ViewIds.layoutMedia).findViewById<ImageView>(ViewIds.ivNext).visibility = View.VISIBLE
        }

        // Position shared by reference: the page listener writes it and the arrow handlers step
        // from it. It starts at 0 on every setup.
        val currentItemPosition = Ref.IntRef()
        // The old callback is removed before the new one is added, so only one listener stays
        // registered even though this runs on every list change and each listener holds its own
        // mediaCount.
        findViewCached(ViewIds.layoutMedia).findViewById<ViewPager2>(ViewIds.mediaPager).also { pager ->
            mediaPageCallback?.let { pager.unregisterOnPageChangeCallback(it) }
            mediaPageCallback = EchoMediaPageChangeListener(currentItemPosition, this, mediaCount).also { pager.registerOnPageChangeCallback(it) }
        }

        // The arrows are INVISIBLE at the ends (see EchoMediaPageChangeListener), so for example
        // previous cannot be tapped at position 0 and no -1 is requested.
        findViewCached(ViewIds.layoutMedia).findViewById<ImageView>(ViewIds.ivPrevious).setOnClickListener {
            findViewCached(ViewIds.layoutMedia).findViewById<ViewPager2>(ViewIds.mediaPager).setCurrentItem((currentItemPosition.element) - 1)
        }

        findViewCached(ViewIds.layoutMedia).findViewById<ImageView>(ViewIds.ivNext).setOnClickListener {
            findViewCached(ViewIds.layoutMedia).findViewById<ViewPager2>(ViewIds.mediaPager).setCurrentItem((currentItemPosition.element) + 1)
        }
    }


    /**
     * Subscribes to the view model streams and sets up the case id row. The label starts as "..."
     * plus the last 8 characters, e.g. "ABCDEFGHIJKL" shows "...EFGHIJKL"; tapping it shows the
     * full id, and the copy icon copies it.
     */
    private fun observeViewModel() {
        getViewModel().echoData().observe(this, Observer { bindEcho(this@EchoDetailsActivity, it) })
        getViewModel().networkState().observe(this, Observer { onNetworkStateChanged(this@EchoDetailsActivity, it) })
        getViewModel().shareIntent().observe(this, Observer { onShareIntentReady(this@EchoDetailsActivity, it) })
        getViewModel().mediaList().observe(this, Observer { onMediaListChanged(this@EchoDetailsActivity, it) })
        (findViewCached(ViewIds.tvSubmitDiagnosis) as TextView).setOnClickListener { onSubmitClicked(this@EchoDetailsActivity, it) }
        getViewModel().message().observe(this, Observer { onStatusMessageChanged(this@EchoDetailsActivity, it) })
        (findViewCached(ViewIds.layoutCaseId).findViewById<TextView>(ViewIds.tvCaseId)).text = echoId?.let { "..." + it.takeLast(8) } ?: "-"
        (findViewCached(ViewIds.layoutCaseId).findViewById<TextView>(ViewIds.tvCaseId)).setOnClickListener { setEchoIdLabel(findViewCached(ViewIds.layoutCaseId), this@EchoDetailsActivity, it) }
        (findViewCached(ViewIds.layoutCaseId).findViewById<ImageView>(ViewIds.ivCopyCaseId)).setOnClickListener { onCopyIdClicked(this@EchoDetailsActivity, it) }
    }

    /**
     * Replaces the shortened label with the full echoId; a null id leaves the label empty.
     */
    private fun setEchoIdLabel(echoViewHolder: View, activity: EchoDetailsActivity, it: View) {
        (echoViewHolder.findViewById<TextView>(ViewIds.tvCaseId)).text = echoId
    }

    private fun onCopyIdClicked(activity: EchoDetailsActivity, view: View) {
        Utils.copyToClipboard(echoId, activity);
        // Android 13 and later show their own system confirmation when text is copied, so the
        // snackbar is limited to 12L and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Utils.showSnackbarDefault(
                activity.findViewCached(ViewIds.coordinatorLayout) as CoordinatorLayout,
                activity.getString(R.string.copied_case_id),
                ContextCompat.getColor(activity, R.color.colorDarkGrey)
            )
        }
    }

    private fun onMediaListChanged(activity: EchoDetailsActivity, mediaList: List<EchoMediaData>) {
        // The adapter is updated before setupMediaPager so the count it reads is current. An empty
        // list skips setupMediaPager and leaves the arrows and count as they were. The gallery and
        // play handlers are rebound on every call so they capture the newest list.
        mediaAdapter?.setMediaItems(mediaList)
        if (mediaList.isNotEmpty()) {
            setupMediaPager()
        }
        (activity.findViewCached(ViewIds.layoutMedia).findViewById<ImageButton>(ViewIds.btnGallery)).setOnClickListener { onGalleryClicked(activity, mediaList, it) }
        (activity.findViewCached(ViewIds.layoutMedia).findViewById<ImageButton>(ViewIds.btnPlay)).setOnClickListener { onPlayClicked(activity, mediaList, it) }
    }

    private fun onPlayClicked(activity: EchoDetailsActivity, mediaList: List<EchoMediaData>, it: View) {
        val pos = activity.findViewCached(ViewIds.layoutMedia).findViewById<ViewPager2>(ViewIds.mediaPager).currentItem
        // The current pager item picks the media, and a position outside the list, e.g. with an
        // empty list, does nothing. "Video" fetches videoUrl as MP4, "Image" fetches imageUrl as
        // PNG, and any other mediaType does nothing.
        if (pos !in mediaList.indices) return
        when (mediaList.get(pos).mediaType) {
            "Video" -> playOrDownloadMedia(mediaList.get(pos).videoUrl, EchoMediaType.MP4, pos)
            "Image" -> playOrDownloadMedia(mediaList.get(pos).imageUrl, EchoMediaType.PNG, pos)
        }
    }

    /**
     * Passes the current position, the case id and a copy of the list as an ArrayList, which
     * putParcelableArrayListExtra requires.
     */
    private fun onGalleryClicked(activity: EchoDetailsActivity, mediaList: List<EchoMediaData>, it: View) {
        val pos = activity.findViewCached(ViewIds.layoutMedia).findViewById<ViewPager2>(ViewIds.mediaPager).currentItem;
        Intent(activity, MediaGalleryActivity::class.java).also {
            it.putExtra("media_pager_pos", pos);
            it.putExtra("echo_id", echoId);
            it.putParcelableArrayListExtra("KEY_ECHO_MEDIA", ArrayList<EchoMediaData>(mediaList));
            activity.startActivity(it);
        }
    }

    /**
     * Shows the spinner first. If a file for this case, position and type is already stored, it is
     * shared at once. Otherwise the target file is resolved and a GET for url is started, and
     * EchoFileDownloadCallback writes and shares the file and restores the play button.
     */
    private fun playOrDownloadMedia(url: String?, echoMediaType: EchoMediaType, pos: Int) {
        showDownloadProgress()
        if (Utils.echoFileExists(pos, echoMediaType, this, echoId)) {
            val file = Utils.getEchoFile(echoMediaType, pos, this, echoId)
            file?.absolutePath?.let {
                resetPlayState()
                Utils.shareFile(it, this)
            }
        } else {
            val file = Utils.getEchoFile(echoMediaType, pos, this, echoId)
            NetworkClient.getMethod(
                this,
                EchoFileDownloadCallback(file, this),
                url, SessionPrefs.getUser(),
                String::class.java
            )
        }
    }

    /**
     * Applied to skipped, errored and pending cases. It disables the second and third tab views
     * inside the TabLayout's first child, blocks swiping on the detail pager and hides the
     * impression. It assumes at least three tabs, because a missing child makes getChildAt return
     * null and the call fails.
     */
    private fun lockTabs() {
        (findViewCached(ViewIds.tabLayout) as TabLayout).getChildAt(0).also { (it as ViewGroup).getChildAt(1).isEnabled = false }
        (findViewCached(ViewIds.tabLayout) as TabLayout).getChildAt(0).also { (it as ViewGroup).getChildAt(2).isEnabled = false }
        (findViewCached(ViewIds.viewPager) as ViewPager).setOnTouchListener(this::consumeTouch)
        findViewCached(ViewIds.layoutImpression).visibility = View.GONE;
    }

    // Swallows every touch so the pager cannot be swiped.
    private fun consumeTouch(view: View, ev: MotionEvent) = true

    /**
     * Reverse of lockTabs, applied to diagnosed cases.
     */
    private fun enableTabs() {
        (findViewCached(ViewIds.tabLayout) as TabLayout).getChildAt(0).also { (it as ViewGroup).getChildAt(1).isEnabled = true }
        (findViewCached(ViewIds.tabLayout) as TabLayout).getChildAt(0).also { (it as ViewGroup).getChildAt(2).isEnabled = true }
        (findViewCached(ViewIds.viewPager) as ViewPager).setOnTouchListener(this::allowTouch)
        findViewCached(ViewIds.layoutImpression).visibility = View.VISIBLE;
    }

    /**
     * Returning false lets the pager handle the touch, so swiping works again.
     */
    private fun allowTouch(view: View, ev: MotionEvent) = false


    private fun showDownloadProgress() {
        // Swaps the play button for the spinner only when the button is showing, so a repeated
        // call leaves the state unchanged.
        if (findViewCached(ViewIds.layoutMedia).findViewById<ImageButton>(ViewIds.btnPlay).visibility == View.VISIBLE) {
            findViewCached(ViewIds.layoutMedia).findViewById<ImageButton>(ViewIds.btnPlay).visibility = View.GONE;
            findViewCached(ViewIds.layoutMedia).findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        }
    }

    /**
     * Called on every way out of a media share or download, both success and failure, including
     * from EchoFileDownloadCallback.
     */
    internal fun resetPlayState() {
        findViewCached(ViewIds.layoutMedia).findViewById<ImageButton>(ViewIds.btnPlay).visibility = View.VISIBLE;
        findViewCached(ViewIds.layoutMedia).findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    /**
     * Does nothing before echo data arrives. With no empty mandatory fields it opens the submit
     * screen; otherwise it shows a long warning snackbar built from the missing fields by
     * DeviceUtils.buildEmptyFieldsMessage.
     */
    private fun onSubmitClicked(activity: EchoDetailsActivity, it: View) {
        getViewModel().echoData().value?.also { echoData ->
            val emptyFieldsMessage = echoData.getEmptyMandatoryFields();
            if (emptyFieldsMessage.isEmpty()) {
                activity.startSubmitDiagnosis()
            } else {
                Utils.showSnackbar(
                    activity.findViewCached(ViewIds.coordinatorLayout) as CoordinatorLayout,
                    DeviceUtils.buildEmptyFieldsMessage(emptyFieldsMessage),
                    ContextCompat.getColor(activity, R.color.colorWarning),
                    Snackbar.LENGTH_LONG
                )
            }
        }
    }

    private fun onShareIntentReady(activity: EchoDetailsActivity, it: Intent?) {
        // Opens a chooser for the prepared share intent, then swaps the spinner back to the share
        // button that downloadPdfReport hid.
        activity.startActivity(Intent.createChooser(it, resources.getText(R.string.menuShareEcho)))
        (activity.findViewCached(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
        (activity.findViewCached(ViewIds.btnShare) as ImageButton).visibility = View.VISIBLE
        // Set to true when handing off to the chooser; onResume sets it back to false.
        LifecycleApplication.setAppStarted(true)
    }

    /**
     * FAILED and UNAUTHORIZED hide the loading layout and show a snackbar or the relogin dialog.
     * SUCCESS first takes down the shimmer if it is still showing. Only when the shimmer is
     * already gone and the loading layout is visible does it hide that layout and refresh again.
     */
    private fun onNetworkStateChanged(activity: EchoDetailsActivity, it: NetworkState) {
        if (it.status == NetworkState.Status.FAILED) {
            (activity.findViewCached(ViewIds.layoutLoading) as RelativeLayout).visibility = View.GONE
            Utils.showSnackbarDefault(
                activity.findViewCached(ViewIds.coordinatorLayout) as CoordinatorLayout,
                it.msg,
                ContextCompat.getColor(activity, R.color.colorAbnormal)
            )
        } else if (it.status == NetworkState.Status.UNAUTHORIZED) {
            (activity.findViewCached(ViewIds.layoutLoading) as RelativeLayout).visibility = View.GONE
            activity.showReloginDialog()
        } else if (it.status == NetworkState.Status.SUCCESS) {
            if ((activity.findViewCached(ViewIds.shimmerLayout) as ShimmerFrameLayout).visibility == View.VISIBLE) {
                activity.stopShimmer()
            } else if ((activity.findViewCached(ViewIds.layoutLoading) as RelativeLayout).visibility == View.VISIBLE) {
                (activity.findViewCached(ViewIds.layoutLoading) as RelativeLayout).visibility = View.GONE
                getViewModel().refresh()
            }
        }
        // Runs for every status, so any state change ends a pending share spinner and shows the
        // share button again.
        if ((activity.findViewCached(ViewIds.progressBar) as ProgressBar).visibility == View.VISIBLE) {
            (activity.findViewCached(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
            (activity.findViewCached(ViewIds.btnShare) as ImageButton).visibility = View.VISIBLE
        }
    }

    private fun bindEcho(activity: EchoDetailsActivity, it: Echo?) {
        // The echo must be non-null; the !! below throws otherwise.
        it?.also { getViewModel().setImageUrls(it.imageurls) }

        // The age falls back to "-" when formatAge returns null, and the sex falls back to "-"
        // when empty. The header reads as the uppercased gender, a slash, then the age.
        val age = DateUtil.formatAge(it!!.age, it.ageMonths, it.ageDays, 1) ?: "-";
        val gender = DeviceUtils.formatGender(this, if (it.sex.isNullOrEmpty()) "-" else it.sex)
        (activity.findViewCached(ViewIds.tvGenderAge) as TextView).text = "${gender.uppercase(Locale.getDefault())}/$age"
        (activity.findViewCached(ViewIds.tvPatientName) as TextView).text = it.patientName
        (activity.findViewCached(ViewIds.tvPatientId) as TextView).text = "(${it.patientid})"
        (activity.findViewCached(ViewIds.tvDate) as TextView).text = DateUtil.formatTimestamp(it.acquiredon)

        // The branches are checked in order: diagnosed, skipped, errored, pending. Only diagnosed
        // unlocks the tabs and shows the impression.
        if (it.isDiagnosed()) {
            (activity.findViewCached(ViewIds.tvStatus) as TextView).setTextColor(ContextCompat.getColor(activity, R.color.colorBlue))
            (activity.findViewCached(ViewIds.tvStatus) as TextView).text = activity.getString(R.string.text_diagnosed)
            // For diagnosed cases the date shows the read time instead of the acquisition time set
            // above. The impression comes from meta.summary when the meta version is 1.4 or
            // higher; version 1.3 or a null version uses diagnosis.
            activity.findViewCached(ViewIds.layoutImpression).visibility = View.VISIBLE;
            (activity.findViewCached(ViewIds.tvDate) as TextView).text = DateUtil.formatTimestamp((it.timeRead))
            // Reports from meta version 1.4 on carry the impression in the meta summary.
            val diagnosis = if (it.meta?.version != null && it.meta?.version!! >= 1.4) it.meta?.summary else it.diagnosis
            // Two-character "\n" sequences become real newlines. A null impression loads an empty
            // page, and the text is rendered as UTF-8 HTML with no base URL.
            activity.findViewCached(ViewIds.layoutImpression).findViewById<WebView>(ViewIds.finalImpressionWeb).loadDataWithBaseURL(null, diagnosis?.replace("\\n", "\n") ?: "", "text/html", "utf-8", null)
            (activity.findViewCached(ViewIds.layoutImpression).findViewById<WebView>(ViewIds.finalImpressionWeb)).isVerticalScrollBarEnabled = true
            setupScrollableView(activity.findViewCached(ViewIds.layoutImpression).findViewById<WebView>(ViewIds.finalImpressionWeb))
            val summary = activity.getString(R.string.text_study_complete_on) + " " + DateUtil.formatTimestamp(it.timeRead);
            (activity.findViewCached(ViewIds.layoutImpression).findViewById<TextView>(ViewIds.tvStudyCompleteOn)).text = summary
            activity.enableTabs()
            // The report link and share button are only set up when reportUrl is present.
            it.reportUrl?.also { reportUrl ->
                activity.setupReportButtons(reportUrl)
            }
        } else if (it.isSkipped()) {
            activity.lockTabs()
            (activity.findViewCached(ViewIds.tvStatus) as TextView).text = activity.getString(R.string.text_skipped)
        } else if (it.hasError()) {
            activity.lockTabs()
            (activity.findViewCached(ViewIds.tvStatus) as TextView).text = activity.getString(R.string.label_errored)
        } else {
            activity.lockTabs()
            (activity.findViewCached(ViewIds.tvStatus) as TextView).text = activity.getString(R.string.text_pending_diagnosing)
        }
        // Checked after the status branches, so a pending upload overrides whatever status text
        // they set.
        if (it.pendingUpload == 1) {
            (activity.findViewCached(ViewIds.layoutPendingUpload) as LinearLayout).visibility = View.VISIBLE;
            (activity.findViewCached(ViewIds.tvStatus) as TextView).text = activity.getString(R.string.text_pending_submission)
        } else {
            (activity.findViewCached(ViewIds.layoutPendingUpload) as LinearLayout).visibility = View.GONE;
        }

    }

    /**
     * Shows the view-report link, which opens the report viewer, and the share button, which
     * starts a report download.
     */
    private fun setupReportButtons(reportUrl: String) {
        findViewCached(ViewIds.layoutImpression).findViewById<TextView>(ViewIds.tvViewReport).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener { openPdfReport(this@EchoDetailsActivity, reportUrl, it) }
        }
        (findViewCached(ViewIds.btnShare) as ImageButton).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener { downloadPdfReport(this@EchoDetailsActivity, reportUrl, it) }
        }
    }

    private fun downloadPdfReport(activity: EchoDetailsActivity, reportUrl: String, view: View) {
        // Hides the share button and shows the spinner. onShareIntentReady or
        // onNetworkStateChanged swap them back once the view model reports back.
        view.visibility = View.GONE
        (activity.findViewCached(ViewIds.progressBar) as ProgressBar).visibility = View.VISIBLE
        activity.getViewModel().shareReport(reportUrl)
    }

    private fun openPdfReport(activity: EchoDetailsActivity, reportUrl: String, it: View) {
        // Passes the report URL under Utils.EXTRA_IMAGE_URL.
        Intent(activity, ViewReportActivity::class.java).also {
            it.putExtra(Utils.EXTRA_IMAGE_URL, reportUrl);
            startActivity(it);
        }
    }
}
