/*
 * Runs a camera screen that reads a QR or bar code with ML Kit and hands the first non-empty value
 * back to the caller as the ScannedCode extra with RESULT_OK, then finishes. onCreate either
 * starts the preview at once or asks for the camera permission; the permission result and the
 * dialog buttons it leads to then start the preview, ask again, open app settings or finish. Each
 * preview start gets the camera provider, unbinds everything and binds a new preview plus an image
 * analysis whose scanner depends on the selected lens. Frames go through one background executor
 * into the scanner, whose success callback sets the result. The cameraSelector field is shared by
 * the toggle, the binding, the format choice and saved state.
 */
package com.norvatra.clinics.doctor.ui.codeScanner

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.norvatra.clinics.doctor.R
import app.databinding.ScanCodeBinding
import app.ecg3.SessionAwareActivity
import java.util.concurrent.Executors
import app.dialog2.PermissionDialogAction
import app.dialog2.PermissionDialogFragment
import app.dialog2.PermissionDialogListener
import app.support.AnalyticsTracker

class CodeScannerActivity : SessionAwareActivity(), PermissionDialogListener {
    private var binding: ScanCodeBinding? = null
    private var camera: Camera? = null
    /**
     * Starts on the front lens; it decides both which camera is bound and which barcode formats
     * the scanner accepts, and is written by toggleCamera and onRestoreInstanceState.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var permissionDialog: PermissionDialogFragment? = null
    /**
     * Kept so the scanner from an earlier preview start can be closed when a new one replaces it,
     * and the last one closed in onDestroy.
     */
    private var activeBarcodeScanner: BarcodeScanner? = null
    /**
     * One thread runs all frame analysis; it is shut down in onDestroy, after which it accepts no
     * new tasks.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_code_scanner)
        setContentView(binding?.root)

        setupCameraSwitch()

        // Without permission the scanner frame stays hidden until a granted result calls
        // startCameraPreview, which shows it again.
        if (hasCameraPermission()) {
            startCameraPreview()
        } else {
            binding?.scannerBox?.visibility = View.INVISIBLE
            requestCameraPermission()
        }
    }

    /**
     * Only a true result locks the screen to landscape; false or null lets the sensor choose the
     * orientation.
     */
    override fun onSessionChecked(isSessionExpired: Boolean?) {
        requestedOrientation =
            if (isSessionExpired == true)
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    private fun setupCameraSwitch() {
        binding?.switchCameraButton?.setOnClickListener { view ->
            toggleCamera(this, view)
        }
    }

    private fun toggleCamera(
        activity: CodeScannerActivity,
        view: View
    ) {
        // From the back lens it moves to the front and shows the QR-only hint, otherwise to the
        // back with the QR/bar-code hint, matching the formats createImageAnalysis will pick; the
        // event string names the new lens.
        val (event, camera) = if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            val desc = activity.getString(R.string.scan_code_camera_switched_to_front)
            activity.binding?.scanCodeMessage?.text =
                activity.getString(R.string.show_the_qr_code_in_the_frame_for_scanning)
            desc to CameraSelector.DEFAULT_FRONT_CAMERA
        } else{
            val desc = activity.getString(R.string.scan_code_camera_switched_to_back)
            activity.binding?.scanCodeMessage?.text =
                activity.getString(R.string.show_the_qr_code_bar_code_in_the_frame_for_scanning)
            desc to CameraSelector.DEFAULT_BACK_CAMERA
        }
        activity.cameraSelector = camera
        activity.trackEvent(event)

        // Restarting the preview rebinds the camera with the new selector and builds a fresh
        // scanner for it.
        activity.startCameraPreview()
    }

    private fun startCameraPreview() {
        binding?.scannerBox?.visibility = View.VISIBLE
        binding?.scanLine?.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.scanner_line_animation)
        )

        // The provider arrives asynchronously; the listener runs bindCameraUseCases on the main
        // thread only once the future has completed, so get() there returns without waiting.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            { bindCameraUseCases(cameraProviderFuture,this) },
            ContextCompat.getMainExecutor(this)
        )

        // Logged on every call, so each toggle and each granted permission adds one event.
        trackEvent(
            getString(R.string.scan_code_camera_preview_started)
        )
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>, activity: CodeScannerActivity) {
        val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
        // Unbinding first drops use cases from an earlier call, so this activity's lifecycle holds
        // only the new preview and analysis.
        cameraProvider.unbindAll()
        try {
            camera = cameraProvider.bindToLifecycle(
                activity,
                cameraSelector,
                createPreview(),
                createImageAnalysis()
            ).apply {
                // Linear zoom maps 0 to 1 onto the camera's zoom range: the front lens starts
                // halfway in, at 0.5, the back lens at its widest, 0.0.
                cameraControl.setLinearZoom(if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) 0.5f else 0.0f)
            }
        } catch (exc: IllegalStateException) {
            Log.e("CODE_SCAN", exc.message?:"")
        } catch (exc: IllegalArgumentException) {
            Log.e("CODE_SCAN", exc.message?:"")
        }
    }

    private fun createImageAnalysis(): ImageAnalysis {
        // The front camera only looks for QR codes, the back camera for every format
        val barcodeScanner: BarcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                        Barcode.FORMAT_QR_CODE
                    } else Barcode.FORMAT_ALL_FORMATS
                )
                .setZoomSuggestionOptions(
                    ZoomSuggestionOptions.Builder { isZoomAccepted(it) }
                        .setMaxSupportedZoomRatio(2f)
                        .build()
                )
                .build()
        )
        // A new scanner is built on every preview start, so the one from the previous start is
        // closed before this one takes its place.
        activeBarcodeScanner?.close()
        activeBarcodeScanner = barcodeScanner

        val imageAnalysis = ImageAnalysis.Builder()
            .setImageQueueDepth(100)
            .build()

        val activity = this
        // Each frame is handed, on the analysis thread, to processImage together with the scanner
        // built just above.
        imageAnalysis.setAnalyzer(analysisExecutor) { imageProxy ->
            onImageAvailable(activity,barcodeScanner, imageProxy)
        }

        return imageAnalysis
    }

    /**
     * ML Kit calls this with a suggested zoom ratio no higher than the maximum of 2 set above; the
     * returned value tells it whether the suggestion was taken.
     */
    private fun isZoomAccepted(it: Float): Boolean {
        return true
    }

    private fun onImageAvailable(activity: CodeScannerActivity,barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        activity.processImage(barcodeScanner, imageProxy)
    }

    private fun createPreview(): Preview {
        // Frames are drawn into the layout's camera preview view.
        return Preview.Builder().build().also {
            it.setSurfaceProvider(binding?.cameraPreview?.surfaceProvider)
        }
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        val permissions: Array<String> = arrayOf(android.Manifest.permission.CAMERA)
        // Request code 1 is the only code onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(this, permissions, 1)
    }

    private fun processImage(
        barcodeScanner: BarcodeScanner,
        imageProxy: ImageProxy
    ) {
        // The frame is passed with its rotation so the scanner reads codes in upright orientation.
        imageProxy.image?.let {
            // A success may finish the screen, a failure is only logged, and completion in either
            // case closes the frame so the analysis can deliver the next one.
            barcodeScanner.process(
                InputImage.fromMediaImage(it, imageProxy.imageInfo.rotationDegrees)
            )
                .addOnSuccessListener { barcodes ->
                    handleBarcodes(imageProxy, this, barcodes)
                }
                .addOnFailureListener(::logScanError)
                .addOnCompleteListener { closeImage(imageProxy, it) }
        }
    }

    private fun handleBarcodes(imageProxy: ImageProxy, activity: CodeScannerActivity, barcodes: List<Barcode>) {
        // Only the first detected code counts: two codes in one frame give barcodes[0] alone,
        // while an empty list, or a null or empty raw value, returns and the scan goes on with the
        // next frame.
        val firstCode = barcodes.getOrNull(0) ?: return
        firstCode.rawValue?.takeIf { it.isNotEmpty() }?.let {
            imageProxy.image?.close()
            imageProxy.close()
            Log.d("CODE_SCAN", "Code scanned successfully $it, format: ${firstCode.format}")

            // The caller receives just the string under ScannedCode; the format is only written to
            // the log.
            activity.setResult(RESULT_OK, Intent().apply {
                putExtra("ScannedCode", it)
            })

            activity.finish()
        }
    }

    private fun closeImage(imageProxy: ImageProxy, it: Task<*>) {
        imageProxy.image?.close()
        imageProxy.close()
    }

    private fun logScanError(it: Exception) {
        Log.e("CODE_SCAN", "${it.message}")
    }

    private fun trackEvent(type: String, bundle: Bundle? = null) {
        AnalyticsTracker.getInstance().logEvent(type, bundle)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grant array, as when the request is interrupted, does nothing and leaves the
        // scanner frame hidden.
        when(requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    when (grantResults[0]) {
                        PackageManager.PERMISSION_GRANTED -> startCameraPreview()
                        PackageManager.PERMISSION_DENIED -> {
                            // True means the user denied without blocking further requests, so the
                            // info dialog with only OK leads back to requestCameraPermission;
                            // false leads to the dialog that offers cancel or open settings.
                            val shouldShowRequestPermissionRationale =
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    android.Manifest.permission.CAMERA
                                )
                            val factory = PermissionDialogFragment
                            permissionDialog = if (shouldShowRequestPermissionRationale) {
                                factory.create(
                                    getString(R.string.camera_permission_required_to_scan_code),
                                    getString(R.string.camera_permission_required_to_scan_code_description),
                                    getString(R.string.action_ok),
                                    null,
                                    this,
                                    PermissionDialogAction.INFO
                                )
                            } else {
                                factory.create(
                                    getString(R.string.camera_permission_error),
                                    getString(R.string.open_settings_to_allow_camera_permission),
                                    getString(R.string.action_cancel),
                                    getString(R.string.open_settings),
                                    this,
                                    PermissionDialogAction.OPEN_SETTINGS
                                )
                            }
                            // The dialog is kept in permissionDialog so onPause can dismiss it.
                            permissionDialog?.show(supportFragmentManager, "Show Info")
                        }
                    }
                }
            }
        }
    }

    // The first (positive) button of either dialog.
    override fun onAction1(action: PermissionDialogAction?) {
        // INFO asks for the permission again; any other action, including null and the cancel
        // button of the settings dialog, closes the screen without a scanned code.
        when(action) {
            PermissionDialogAction.INFO -> requestCameraPermission()
            else -> finish()
        }
    }

    // The second button, shown only by the open-settings dialog.
    override fun onAction2(action: PermissionDialogAction?) {
        // Only OPEN_SETTINGS opens the settings page; any other value finishes the screen.
        when(action){
            PermissionDialogAction.OPEN_SETTINGS -> openAppSettings()
            else -> finish()
        }
    }

    private fun openAppSettings() {
        Intent().also { intent ->
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI opens this app's own details page, and the activity finishes right
            // after, so coming back from settings does not return to this screen.
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
            finish()
        }
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key reads as false and so selects the back lens; the hint text is set to match
        // the chosen lens.
        val isFrontCameraSelected = savedInstanceState.getBoolean("isFrontCameraSelected")
        cameraSelector = if(isFrontCameraSelected) {
            binding?.scanCodeMessage?.text =
                getString(R.string.show_the_qr_code_in_the_frame_for_scanning)
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            binding?.scanCodeMessage?.text =
                getString(R.string.show_the_qr_code_bar_code_in_the_frame_for_scanning)
            CameraSelector.DEFAULT_BACK_CAMERA
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only front versus back is stored, as a boolean.
        outState.putBoolean("isFrontCameraSelected", cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA)
    }

    override fun onPause() {
        super.onPause()
        // The dialog is dismissed on every pause; a new one is made only by the next denied
        // permission result.
        permissionDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the last scanner; the camera use cases were bound to this lifecycle and are
        // released with it.
        activeBarcodeScanner?.close()
        activeBarcodeScanner = null
        analysisExecutor.shutdown()
    }


}
