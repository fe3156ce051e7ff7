/*
 * Shows a full-screen ECG image from the local file path passed in KEY_IMAGE_URL. onCreate binds
 * the close button and starts the load. A missing path shows an error snackbar and closes the
 * screen after 3 s. Picasso loads the file, and the progress bar hides on success, while a failure
 * keeps it and shows a snackbar. ESC on the remote or the close button finishes the activity.
 */
package com.norvatra.clinics.doctor.ui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.utils.Utils
import remote.RemoteKey
import app.ecg3.ReloginActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.support.ScreenHelper
import app.resources.ViewIds
import java.io.File

class EcgReportActivity : ReloginActivity() {

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The non-local return inside getOrPut leaves the function before anything is stored, so a
     * missing view returns null and is looked up again on the next call.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    private fun setupCloseButton() {
        (getCachedView(ViewIds.reportCloseButton) as ImageView)
            .setOnClickListener { onCloseClicked(this@EcgReportActivity, it) }
    }

    private fun loadImageFromIntent() {
        val imagePath = intent.getStringExtra("KEY_IMAGE_URL")
        if (imagePath.isNullOrEmpty()) {
            showFetchErrorAndExit()
        } else {
            loadImage(imagePath)
        }
    }

    private fun loadImage(path: String) {
        val file = File(path)
        Picasso.with(this@EcgReportActivity)
            .load(file)
            .into(getCachedView(ViewIds.reportImage) as ImageView, object : Callback {
                override fun onError() {
                    Utils.showSnackbarDefault(
                        getCachedView(ViewIds.reportContentLayout) as CoordinatorLayout,
                        getString(R.string.text_unable_to_fetch_image), ContextCompat.getColor(this@EcgReportActivity, R.color.colorAbnormal)
                    )
                }

                override fun onSuccess() {
                    (getCachedView(ViewIds.reportProgressBar) as ProgressBar).visibility = View.GONE
                }
            })
    }

    /**
     * Only ESC is handled, and it closes the screen. Other keys do nothing.
     */
    override fun onEvent(key: RemoteKey) {
        when (key) {
            RemoteKey.ESC -> finish()

            else -> {}
        }
    }

    private fun showFetchErrorAndExit() {
        Utils.showSnackbarDefault(
            getCachedView(ViewIds.reportRootLayout) as CoordinatorLayout,
            getString(R.string.text_unable_to_fetch_image), ContextCompat.getColor(this, R.color.colorAbnormal)
        )
        // The 3 s delay leaves the snackbar on screen for a while before the activity finishes.
        Handler(mainLooper).postDelayed({ finishDelayed(this) }, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.apply(this)
        setContentView(R.layout.activity_ecg_report)
        setupCloseButton()
        loadImageFromIntent()
    }

    private fun onCloseClicked(activity: EcgReportActivity, it: View): Unit = run {
        activity.finish()
    }

    private fun finishDelayed(activity: EcgReportActivity): Unit = run {
        activity.finish()
    }
}
