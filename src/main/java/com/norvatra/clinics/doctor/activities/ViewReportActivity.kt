/*
 * Shows an ECG report image from a URL passed in the intent and lets the user print it. onCreate
 * reads the image and report URLs and finishes at once if the image URL is missing or empty;
 * otherwise it loads the image with Picasso, bypassing the cache. A successful load hides the
 * progress bar and shows the print button. printReport hands the bitmap now in the ImageView to
 * PrintHelper, using the report URL as the job name.
 */
package com.norvatra.clinics.doctor.activities

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.print.PrintHelper
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.utils.Utils
import base.BaseActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class ViewReportActivity : BaseActivity() {

    /**
     * printReport uses this as the job name, and toString turns a missing extra into "null".
     */
    private var reportUrl: String? = null
    private var printButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_report)
        printButton = findViewById(R.id.print_ecg)
        val imageUrl = intent.getStringExtra(Utils.EXTRA_IMAGE_URL)
        reportUrl = intent.getStringExtra(Utils.EXTRA_REPORT_URL)

        if (imageUrl.isNullOrEmpty()) {
            Utils.showSnackbar(
                findViewById<ImageView>(ViewIds.backButton),
                getString(R.string.warning_ecg_report_not_available),
                ContextCompat.getColor(this, R.color.dark_blue)
            )
            finish()
            // Returning skips the image load and the click handlers once finish has been called.
            return
        }

        Picasso.with(this)
            .load(imageUrl)
            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
            .into(findViewById<ImageView>(ViewIds.reportImage), object : Callback {
                // On failure the progress bar stays and the print button is not shown by this
                // code; only onSuccess reveals it.
                override fun onError() {
                    Utils.showSnackbar(
                        findViewById<ImageView>(ViewIds.backButton),
                        getString(R.string.text_unable_to_fetch_image),
                        ContextCompat.getColor(this@ViewReportActivity, R.color.colorAbnormal)
                    )
                }

                override fun onSuccess() {
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    findViewById<Button>(ViewIds.printReportButton).visibility = View.VISIBLE
                }
            })

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClick() }
        findViewById<Button>(ViewIds.printReportButton).setOnClickListener { onPrintClick() }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on each resume; printReport sets it back to true after handing over the bitmap.
        BelraVexApplication.isLoggedIn = false
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onPrintClick() {
        printReport()
    }

    private fun printReport() {
        val photoPrinter = PrintHelper(this)
        // SCALE_MODE_FIT fits the whole image on the page, keeping its aspect ratio, instead of
        // cropping to fill.
        photoPrinter.scaleMode = PrintHelper.SCALE_MODE_FIT
        findViewById<ImageView>(ViewIds.reportImage).invalidate()
        // The bitmap is whatever the view shows now, and the cast requires that drawable to be a
        // BitmapDrawable.
        val drawable = findViewById<ImageView>(ViewIds.reportImage).drawable as BitmapDrawable
        val bitmap = drawable.bitmap
        photoPrinter.printBitmap(reportUrl.toString(), bitmap)
        BelraVexApplication.isLoggedIn = true
    }
}
