/*
 * Shows a billing web page in a WebView and saves PDF invoices that the page offers as data URLs.
 * onCreate binds the views, then sets up the WebView from the "billing_token" extra, and last
 * creates a NotificationHelper and its channel. A download from the page goes to handleFileSave,
 * which runs InvoiceSaver off the main thread and comes back to the main thread to hide the
 * progress bar, show a toast and post a completion notification. A link with the custom scheme
 * closes the screen.
 */
package com.norvatra.clinics.doctor.ui.billing

import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.support.InvoiceSaver
import app.support.NotificationHelper
import com.norvatra.clinics.doctor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingActivity : AppCompatActivity() {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var refreshButton: Button? = null
    private var backButton: ImageView? = null

    /**
     * Null until the end of onCreate; while it is null the safe call skips the completion
     * notification.
     */
    private var fileSaver: NotificationHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        // bindViews must run first, because setupViews reads these view fields and silently skips
        // any that are still null.
        this.bindViews()
        this.setupViews()
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        fileSaver = NotificationHelper(notificationManager, this)
        fileSaver?.createChannel()
    }

    /**
     * Only PDF data URLs are saved: the "data:" prefix is matched ignoring case, but the MIME type
     * must match exactly. For example, "DATA:application/pdf;base64,..." with "application/pdf" is
     * saved, while an https URL or "application/PDF" shows the unsupported-format toast.
     */
    private fun handleFileSave(url: String, mimeType: String) {
        progressBar?.visibility = View.VISIBLE
        if (mimeType == "application/pdf" && url.startsWith(
                "data:",
                true
            )
        ) {
            Toast.makeText(this, getString(R.string.downloading_invoice), Toast.LENGTH_SHORT).show()

            // Download the file
            lifecycleScope.launch {
                coroutineScope {
                    withContext(Dispatchers.Default) {
                        // saveInvoice runs on Dispatchers.Default, and its callback launches onto
                        // Main because views and toasts must be touched on the main thread;
                        // coroutineScope waits for that child launch to finish.
                        InvoiceSaver.saveInvoice(
                            url,
                            this@BillingActivity
                        ) { downloadStatus ->
                            launch(Dispatchers.Main) {
                                progressBar?.visibility =
                                    View.GONE
                                // isDownloadComplete is nullable, so "== true" counts null as a
                                // failure.
                                val messageId =
                                    if (downloadStatus.isDownloadComplete == true) R.string.invoice_downloaded_successfully else R.string.invoice_download_failed
                                Toast.makeText(
                                    this@BillingActivity,
                                    getString(messageId),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()

                                if (downloadStatus.isDownloadComplete == true) {
                                    // The notification needs both fileName and fileUri; if either
                                    // is null, the success toast still shows but no notification
                                    // is posted.
                                    downloadStatus.fileName?.let { fileName ->
                                        downloadStatus.fileUri?.let {
                                            fileSaver
                                                ?.showDownloadComplete(
                                                    fileName,
                                                    it,
                                                    mimeType
                                                )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            progressBar?.visibility = View.GONE
            Toast.makeText(this, getString(R.string.invoice_unsupported_format), Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun setupViews() {
        // Without the extra, the WebView is never configured or loaded, but the buttons below are
        // still wired.
        intent.getStringExtra("billing_token")?.let { billingToken ->
            webView?.let { web ->
                web.settings.javaScriptEnabled = true
                web.settings.domStorageEnabled = true
                web.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        progressBar?.visibility = View.GONE
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        progressBar?.visibility = View.VISIBLE
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // The nullable equals returns false for a missing scheme and compares
                        // case-sensitively; returning true stops the WebView from loading the URL.
                        if (request?.url?.scheme.equals("tricogvcardiamobile")) {
                            this@BillingActivity.finish()
                            return true
                        } else return false
                    }
                }
                web.loadUrl(System.getProperty("clinic.billing.url", "https://recharge-client.billing.example/") + "login?token=$billingToken")
                // Only the URL and MIME type are passed on; user agent, content disposition and
                // length are ignored.
                web.setDownloadListener { url,
                                          _,
                                          _,
                                          mimeType,
                                          _ ->
                    handleFileSave(url, mimeType)
                }
            }
        }
        refreshButton?.setOnClickListener {
            // Reloading fires onPageStarted, which shows the progress bar again until
            // onPageFinished hides it.
            webView?.reload()
        }
        backButton?.setOnClickListener { onBackPressed() }
    }

    private fun bindViews() {
        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.billing_progress_bar)
        refreshButton = findViewById(R.id.refresh_bt)
        backButton = findViewById(R.id.back)
    }

    companion object
}
