package com.norvatra.clinics.doctor.ui

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import app.ecg3.SessionAwareActivity
import app.bluetooth2.BluetoothPermissions
import app.bluetooth2.PrintUtil
import app.telvodex.EcgUploadCache
import app.image.ImageSaver
import app.prefs.SessionPrefs
import app.printer.PrinterConfigStore
import app.support.AnalyticsTracker
import app.support.KeyActionHandler
import app.support.TaggedValue

import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.RetryApiInfoResponse
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.print.presentation.activity.PrintConfigurationActivity

import kotlinx.android.synthetic.main.activity_ecg_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

import imageloader.DiskCacheStrategy
import imageloader.ImageLoader
import imageloader.RequestCallback

import listeners.KeyListener
import listeners.ReferralListener
import listeners.ResponseListener
import listeners.RiskReportListener

import java.io.File
import java.io.FileOutputStream
import java.util.Timer

class EcgDetailActivity : SessionAwareActivity(), CallBack, View.OnFocusChangeListener, View.OnTouchListener,
    RiskReportListener, KeyListener,ReferralListener, ResponseListener {

    private val EDIT_REQUEST_CODE: Int
    private var isLoadFromLocal: Boolean = false
    private var localEcgId: String = ""
    private var needsRefresh = false
    private var user: UserBean? = SessionPrefs.getUser()
    private val diagnosisKey: String
    private val lvefDialogKey : String
    private var doctorDiagnosisRequested: Boolean? = null
    private var dialogRequested: Boolean? = null
    private val bluetoothAdapterLazy: Lazy<BluetoothAdapter>
    private fun getBluetoothAdapter(): BluetoothAdapter = bluetoothAdapterLazy.value
    private var ecgImagePath: String = ""
    private var isBluetoothReady = false
    private val broadcastReceiverLazy: Lazy<BroadcastReceiver>
    private var isPrinting = false
    private var isBusy = false
    private fun getBroadcastReceiver(): BroadcastReceiver = broadcastReceiverLazy.value

    private var ecg: Ecg? = null
    private var actionListener: KeyActionHandler? = null

    private var timer: Timer? = null
    private var orders: ArrayList<Orders>? = null

    /**
     * An empty URL falls back to loadEcgImage. Otherwise a file named "<ecgid>.png" in filesDir is
     * used first, so the network is only hit when no saved copy exists.
     */
    private fun displayEcgImage(imageUrl: String?, isRemoteImageLoaded: Boolean) {
        if (imageUrl.isNullOrEmpty()) {
            loadEcgImage(false, isRemoteImageLoaded)
        } else {
            val fileName = ecg?.ecgid.toString()+".png"
            val file = File ( filesDir, fileName )
            if (file.exists()) {
                loadingLayout.visibility = View.GONE
                ImageLoader.with(this)
                    .loadFile(file)
                    .placeholder(ecgImage.drawable)
                    .memoryPolicy(DiskCacheStrategy.NO_CACHE, DiskCacheStrategy.NO_STORE)
                    .into(ecgImage)
                ecgImagePath = file.absolutePath
                enableReportButton()
            } else {
                ImageLoader.with(this)
                    .loadUrl(imageUrl)
                    .placeholder(ecgImage.drawable)
                    .memoryPolicy(DiskCacheStrategy.NO_CACHE, DiskCacheStrategy.NO_STORE)
                    .intoWithCallback(ecgImage, object: RequestCallback {
                        override fun onSuccess() {
                            loadingLayout.visibility = View.GONE
                            // This assumes the loader delivered a BitmapDrawable. Any other
                            // drawable type throws ClassCastException here.
                            var bitmap = (ecgImage.drawable as BitmapDrawable).bitmap
                            val path = "${getEcg()?.ecgid}.png"
                            var f = File(filesDir, path)

                            // Any earlier copy under the remote id is removed before the fresh
                            // download is written over that name.
                            if (f.exists() && f.delete()) {
                                f = File(filesDir, path)
                            }

                            val fOut = FileOutputStream(f)
                            // PNG is lossless, so the quality value 80 has no effect on the
                            // output.
                            bitmap?.compress(Bitmap.CompressFormat.PNG, 80, fOut)
                            fOut.flush()
                            fOut.close()

                            // Once the image is saved under the remote id, the copy kept under the
                            // local id is dropped, leaving a single file per ECG.
                            val localPath = "${getEcg()?.localEcgId}.png"
                            val localFile = File(filesDir, localPath)
                            if (localFile.exists()) {
                                val isLocalEcgImageFileDeleted = localFile.delete()
                                Log.i("FILE_DELETE", "isLocalEcgImageFileDeleted $isLocalEcgImageFileDeleted")
                            }
                            setImageUrl(f.absolutePath)

                            // This matches the saved-file branch above, which also enables the
                            // report button after the image is shown.
                            EcgDetailActivity.onImageSaved(this@EcgDetailActivity)
                        }

                        override fun onError() {
                            updateLoadState(false, isRemoteImageLoaded)
                        }
                    })
            }
        }
    }

    /**
     * The bitmap is looked up in this order: the local id, the remote id, then the local id that
     * EcgUploadCache maps from the remote id. Each later step runs only while no bitmap has been
     * found. An ObjectRef lets the companion helper hand back its result.
     */
    private fun printUsingBluetooth() {

        Log.e("EcgDetails","printUsingBluetooth: ")

        val bluetoothPrintImage = Ref.ObjectRef<Bitmap?>()
        val remoteId = ecg?.ecgid

        if (!localEcgId.isBlank()) {
            setPrintImage("EcgDetails",this, bluetoothPrintImage, localEcgId)

        }

        if(ecg!=null) {
            if (bluetoothPrintImage.element == null && remoteId != null) {

                Log.e("EcgDetails","printUsingBluetooth: bluetoothPrintImage == null && remoteId != null")

                setPrintImage("EcgDetails",this, bluetoothPrintImage, remoteId)
            }

            if (bluetoothPrintImage.element == null && remoteId != null) {
                Log.e("EcgDetails","printUsingBluetooth: bluetoothPrintImage == null && remoteId != null")
                val offlineLocalId = EcgUploadCache.getLocalEcgIdByRemoteId(remoteId)
                if (offlineLocalId != null) {
                    Log.e("EcgDetails","localId !=null")
                    setPrintImage("EcgDetails",this, bluetoothPrintImage, offlineLocalId)
                }

            }
        }

        if (bluetoothPrintImage.element == null) {
            Log.e("EcgDetails","printUsingBluetooth: bluetoothPrintImage == null")
            showMessage("No image available to print")
            return
        }
        // Printing starts only while the activity is resumed.
        lifecycleScope.launchWhenResumed {
            launch(Dispatchers.Main) {
                prepareBitmapAsync(this@EcgDetailActivity, bluetoothPrintImage.element!!)
            }
        }



    }

    /**
     * For example, "ABCDEF0123456789" gives "...23456789". A null or blank id gives "-", and an id
     * shorter than 8 characters is returned whole after the dots.
     */
    private fun getShortEcgId(): String {
        val remoteId = ecg?.ecgid
        return if (remoteId == null) "-"
        else if (remoteId.isBlank()) "-"
        else "..." + remoteId.takeLast(8)
    }

    /**
     * This is the ready state: the print button gets the blue tint and prints directly.
     * resetPrintButton undoes it by routing clicks to the printer configuration instead.
     */
    private fun enableBluetoothPrint() {
        isBluetoothReady = true
        button_print.setColorFilter(getColor(R.color.ecg_details_action_blue))
        button_print.setOnClickListener { view -> onPrintClick2(this, view) }
    }


    private fun fetchExternalPatientId() {
        NetworkClient.getMethod(
            application,
            this,
            "clinic/searchExternalPatientId?centerId=" + SessionPrefs.getUser()?.centerId,
            5600030,
            SessionPrefs.getUser(),
            Orders::class.java
        )
    }

    /**
     * This uses the user captured when the activity was created, while fetchExternalPatientId
     * reads SessionPrefs again on each call.
     */
    private fun fetchEcgStatus() {
        NetworkClient.getMethod(
            this, this, "ecg/" + ecg?.ecgid +
                    "/patient/api/status",
            5600027,
            user,
            RetryApiInfoResponse::class.java
        )
    }

    private fun resetPrintButton() {
        isBluetoothReady = false
        button_print.setColorFilter(getColor(com.norvatra.clinics.doctor.R.color.colorAccent))
        button_print.setOnClickListener { v -> openPrintConfiguration(this, v) }
    }



    private fun handleBundleData(savedInstanceState: Bundle?): Boolean {
        var hasEcg = true

        shareButton.tag = savedInstanceState?.getString("shareButtonTag")
        newECGButton.tag = savedInstanceState?.getString("newECGButtonTag")
        ecgImagePath = savedInstanceState?.getString("ecgImage").toString()
        val ecgI = savedInstanceState?.get("Ecg")
        // getBoolean returns false for a missing key, so whenever saved state exists the intent
        // value is never consulted.
        isLoadFromLocal = savedInstanceState?.getBoolean("isLoadFromLocal") ?: intent.getBooleanExtra("fromLocal", false)
        val localEcgIdFromIntent = intent.getStringExtra("ecgLocalId")
        localEcgIdFromIntent?.let {
            localEcgId = it
        }
        needsRefresh = savedInstanceState?.getBoolean("startUpload") ?: intent.getBooleanExtra("startUpload", false)
        doctorDiagnosisRequested = savedInstanceState?.getBoolean(diagnosisKey)
        dialogRequested = savedInstanceState?.getBoolean(lvefDialogKey)
        // The method returns true only when the Ecg came from saved state. The intent fallbacks
        // (parcelable bundle, then a bare id wrapped in Ecg(null)) still return false.
        if (ecgI != null) {
            ecg = ecgI as Ecg
        } else {
            val bundle = intent?.getBundleExtra("KEY_ECG_BUNDLE")
            ecg = bundle?.getParcelable("KEY_ECG")
            if (ecg == null) {
                val ecgId = intent?.getStringExtra("KEY_ECGID")
                if (ecgId != null) {
                    ecg = Ecg(null).also { it.ecgid = ecgId }
                }
            }
            hasEcg = false
        }
        if(intent!=null){
            val isAutoPrint = intent.getBooleanExtra("isAutoPrint",false)
            Log.e("EcgDetails", "handleBundleData: "+isAutoPrint )
            // The support check runs first because it is what sets isBluetoothReady. The click is
            // simulated only when printing is fully ready.
            if(isAutoPrint){
                checkBluetoothPrintSupport()
                if(isBluetoothReady)
                    button_print.performClick()
                // The extra is cleared so a later pass through this method with the same intent
                // does not print again.
                intent.putExtra("isAutoPrint", false)
            }
        }
        return hasEcg
    }

    /**
     * This only acts in landscape. Focus moves from reportOverlay to shareButton to newECGButton,
     * skipping disabled buttons, and the "focused" tag marks the highlighted one.
     */
    private fun moveFocusLandscape() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (shareButton.tag == "focused") {
                if (newECGButton.isEnabled) {
                    actionListener?.onConfirm()
                    highlightNewEcgButton()
                    resetConfirmButton()
                } else {
                    actionListener?.onMoveNext()
                }
            } else if (reportOverlay?.tag == "focused") {
                if (shareButton.isEnabled) {
                    actionListener?.onConfirm()
                    highlightShareButton()
                } else {
                    highlightNewEcgButton()
                }
                resetShareButton()
            } else {
                actionListener?.onMoveNext()
            }
        }
    }

    private var iconPlay: Drawable? = null

    private var iconLoading: Drawable? = null

    private var drawableDefault: Drawable? = null
    private var drawableDone: Drawable? = null

    private fun highlightNewEcgButton() {
        val button = newECGButton
        button.tag = "focused"
        button.setCompoundDrawablesWithIntrinsicBounds(iconPlay, null, null, null)
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        button.setTextColor(Color.WHITE)
    }

    private fun highlightShareButton() {
        val button = shareButton
        button.tag = "focused"
        button.setCompoundDrawablesWithIntrinsicBounds(iconLoading, null, null, null)
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        button.setTextColor(Color.WHITE)
    }

    /**
     * This only acts when the setting is a TaggedValue.DefaultValue holding a non-false value.
     * Otherwise the button's visibility is left unchanged.
     */
    private fun checkBluetoothPrintSupport() {
        val printerEnabled = PrinterConfigStore.getInstance(this).isThermalPrinterEnabled
        if (printerEnabled is TaggedValue.DefaultValue) {
            if(printerEnabled.value == false) return

            button_print.visibility = View.VISIBLE
            // The button starts in configure mode. A missing permission, a disabled adapter, or no
            // selected device each return early and leave it that way.
            resetPrintButton()

            try {
                if (BluetoothPermissions.requestBluetoothPermissions(this, false).not()) {
                    return
                }
                if (getBluetoothAdapter().isEnabled.not()) {
                    return
                }

                if(PrinterConfigStore.getInstance(this).selectedDevice.value == null) return

            } catch (e: Exception) {
                printErrorText.text = getString(R.string.unable_to_pair_retry_connection)
            }

            enableBluetoothPrint()
        }
    }


    /**
     * The focused control is checked in a fixed priority: share, then new ECG, then the report
     * overlay.
     */
    private fun onBottomActionClick() {
        if (shareButton.tag == "focused") {
            actionListener?.onConfirm()
            doShareButtonClick()
        } else if (newECGButton.tag == "focused") {
            actionListener?.onConfirm()
            previewEcg()
        } else if (reportOverlay?.tag == "focused") {
            actionListener?.onConfirm()
            // "UPLOADING" deliberately does nothing. Any other state, including null, opens the
            // diagnosis dialog.
            when (ecg?.isEcgUploaded) {
                "NOT_UPLOADED" -> startEcgUpload()
                "UPLOADING" -> {
                }
                else -> showDiagnosisDialog()
            }
        } else {
            actionListener?.onMoveNext()
        }
    }

    private fun resetShareButton() {
        reportOverlay?.tag = ""
        reportOverlay?.setBackgroundColor(Color.WHITE)
    }

    /**
     * This only acts in portrait. Focus passes from share to new ECG only when that button is
     * enabled.
     */
    private fun moveFocusPortrait() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (shareButton.tag == "focused" && newECGButton.isEnabled) {
                actionListener?.onConfirm()
                resetConfirmButton()
                highlightNewEcgButton()
            } else {
                actionListener?.onMoveNext()
            }
        }
    }

    companion object {
        private fun onRetryPrintClick(activity: EcgDetailActivity, v: View) {
            activity.copyEcgId()
        }



        private fun copyTextToView(textView: TextView, caseIdData: String, v: View) {
            textView.text = caseIdData
        }


        private fun onEditPatientClick(activity: EcgDetailActivity, v: View) {
            activity.startActivityForResult(
                Intent(activity, PatientDetailsUpdateActivity::class.java),
                activity.EDIT_REQUEST_CODE
            )
        }

        /**
         * The ref is left untouched when no file exists, so a bitmap found by an earlier call is
         * kept. PrintUtil.loadBitmap may still store null, which the caller checks for.
         */
        private fun setPrintImage(
            TAG: String,
            activity: EcgDetailActivity,
            bluetoothPrintImage: Ref.ObjectRef<Bitmap?>,
            offlineLocalId: String
        ) {
            Log.e(TAG, "setPrintImage: $offlineLocalId")
            val file = ImageSaver.getImageFile(activity, "$offlineLocalId" + ".png")
            if (file != null) {
                bluetoothPrintImage.element = PrintUtil.loadBitmap(file)
            }

        }

         private  fun onPrintClick2(activity: EcgDetailActivity, view: View) {
            Log.d("PRINTIMAGE","button_print.setOnClickListener{}")
            AnalyticsTracker.MessageHelperFactory.getInstance().show(
                activity.getString(R.string.ecg_detail_print_icon_clicked)
            )
            // While busy, a message is shown instead of printing. While already printing, the
            // click is ignored.
            when {
                activity.isBusy -> activity.showMessage("Establishing connection to the device")
                !activity.isPrinting -> activity.printUsingBluetooth()
            }
        }


        private fun openPrintConfiguration(activity: EcgDetailActivity, v: View) {
            activity.startActivity(Intent(activity, PrintConfigurationActivity::class.java))

        }


        suspend fun prepareBitmapAsync(activity: EcgDetailActivity, bitmap: Bitmap) {
            activity.printBitmapViaBluetooth(bitmap)
        }


        fun onImageSaved(activity: EcgDetailActivity) {
            activity.enableReportButton()

        }

        fun getEcgImagePath(activity: EcgDetailActivity) = activity.ecgImagePath

    }

}
