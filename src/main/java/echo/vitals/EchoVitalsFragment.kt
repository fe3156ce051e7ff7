/*
 * Shows one echo case and manages its file attachments, using an EchoViewModel shared with the
 * host activity. onViewCreated registers the observers, and each echo emission runs bindEcho,
 * which fills in patient details, complaints, the vitals strip and the referral field, then asks
 * for a refresh. Attachments come from the camera, an image picker or a PDF picker. Each one goes
 * to the head of uploadList and is handed to EchoAttachmentUploadService, whose progress, relayed
 * through the view model, updates that row until 100 triggers another refresh. The uploading flag
 * blocks the source options while a file is in flight, and pendingUpload decides whether editing,
 * adding and previewing are offered.
 */
package echo.vitals

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.AttachmentActionListener
import listeners.AttachmentClickListener
import listeners.KeyListener
import listeners.ReferralListener
import app.clinic.ui.EchoUploadAdapter
import app.dialog2.AttachmentPreviewDialog
import app.dialog2.ReferredByDialog
import app.support.DateUtil
import app.support.DeviceUtils
import app.support.EcgEchoHolder
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.EchoUploadData
import com.norvatra.clinics.doctor.bean.EchoUploadProgressData
import com.norvatra.clinics.doctor.network.NetworkState
import com.norvatra.clinics.doctor.service.EchoAttachmentUploadService
import com.norvatra.clinics.doctor.ui.PatientDetailsUpdateActivity
import com.norvatra.clinics.doctor.ui.editVitals.EditPatientVitalsActivity
import com.norvatra.clinics.doctor.utils.Utils
import viewmodel.EchoViewModel
import remote.RemoteKey
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Serves as the key, attachment-action, attachment-click and referral callback target, so the
 * adapters and dialogs it builds receive this instance.
 */
class EchoVitalsFragment : Fragment(), KeyListener,
    AttachmentActionListener, AttachmentClickListener, ReferralListener {
    /**
     * Bound in onViewCreated from the activity scope, so it must not be read before then.
     */
    private lateinit var viewModel: EchoViewModel

    private var uploadAdapter: EchoUploadAdapter? = null
    /**
     * Copy of the bound echo's pendingUpload. A value of 1 enables the add tile and previews, 0
     * hides the edit controls, and null makes the uploads observer and onFileClick skip their
     * pendingUpload logic.
     */
    private var pendingUpload: Int? = null
    /**
     * Set by startUpload and cleared when an uploads list arrives or when progress reports 100 or
     * -1. While it is true, showUploadStatus refuses to open the options and bindEcho skips its
     * refresh.
     */
    private var uploading = false
    private var referredByDialog: ReferredByDialog? = null
    /**
     * Last value sent by onReferredByChanged. It reaches the screen only when the view model
     * reports that it was saved.
     */
    private var referredBy: String? = null

    /**
     * Written by createImageFile before the camera starts and read back by cameraLauncher, because
     * the capture writes to this file instead of returning data.
     */
    private var currentImagePath: String? = null
    /**
     * The newest local item sits at index 0, which is why new uploads start with position 0. The
     * uploads observer replaces the whole list with a copy of the view model's list.
     */
    private var uploadList: ArrayList<EchoUploadData> = ArrayList<EchoUploadData>()
    private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    /**
     * Launchers are registered as field initialisers so they exist before the fragment is started,
     * which the Activity Result API requires.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                showUploadPanel()
                currentImagePath?.let {
                    // The "Camera" type makes onItemClick retry with the stored image path rather
                    // than the uri path.
                    uploadList.add(0, EchoUploadData(0, null, it, "Camera", "", "",""))
                    uploadAdapter?.updateImages(uploadList)
                    startUpload(it, 0)
                }
            }
        }

    /**
     * Any denied entry produces the toast, and only a full grant opens the source options.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.containsValue(false)) {
                Toast.makeText(
                    activity,
                    getString(R.string.text_permission_denied),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                showUploadStatus()
            }
        }
    private val documentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                showUploadPanel()
                val uri = data?.data

                uri?.let {
                    // A uri that cannot be resolved to a file path produces an error toast and
                    // adds no list entry.
                    val path: String? = Utils.getFilePath(activity, it)
                    if (path.isNullOrEmpty()) {
                        Utils.showToast(
                            activity?.resources?.getString(
                                R.string.error_something_went_wrong
                            )
                        )
                    } else {
                        addUriUpload(path, it)
                    }
                }
            }

        }

    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            showUploadPanel()
            uri?.let {
                val path: String? = Utils.getFilePath(activity, uri)
                if (path.isNullOrEmpty()) {
                    Utils.showToast(
                        activity?.resources?.getString(
                            R.string.error_something_went_wrong
                        )
                    )
                } else {
                    addUriUpload(path, it)
                }
            }
        }

    /**
     * Shared by the edit-vitals and patient-details screens. On success the edited echo comes back
     * through the EcgEchoHolder singleton, not through the result intent.
     */
    private val editVitalsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    val ecgEchoHolder: EcgEchoHolder = EcgEchoHolder.getInstance()
                    val echo = ecgEchoHolder.echo
                    // The holder is cleared before use so a later result cannot pick up an old
                    // echo. A null echo is still passed on to updateEcho.
                    ecgEchoHolder.echo = null
                    viewModel.updateEcho(echo)
                } catch (exception: Exception) {
                    Log.d("Error", "" + exception.localizedMessage)
                }
            }
        }

    /**
     * Swaps the attachments panel for the camera, gallery and PDF options; while a file is
     * uploading it only shows a toast.
     */
    private fun showUploadStatus() {
        if (!uploading) {
            view?.findViewById<ConstraintLayout>(R.id.attachmentsLayout)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.uploadOptionsLayout)?.visibility = View.VISIBLE
        } else {
            Utils.showToast(resources.getString(R.string.file_upload_progress_text))
        }
    }

    /**
     * Runs for every echo emission and on first view creation, so every listener and visibility
     * set here is applied again on each call.
     */
    private fun bindEcho(echo: Echo) {

        requireView().findViewById<TextView>(R.id.vitalsTitleTV).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.vitalsRV).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.vitalsRV).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.vitalsRV).adapter =
            activity?.let {
                VitalsAdapter(this,
                    it, echo.vitals, echo.pendingUpload)
            }

        val view: View = requireView().findViewById<View>(R.id.layoutComplaints)

        val layout = view.findViewById<LinearLayout>(R.id.keyHistoryLL)
        layout.visibility = View.VISIBLE
        val chiefComplaint = view.findViewById<View>(R.id.chiefComplaintLayout)
        chiefComplaint.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.generalInformationTV).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.generalInformationTitleTV).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.layoutEditComplaints).visibility = View.GONE

        // Stored before the refresh so the uploads observer and onFileClick read the value
        // of this echo.
        pendingUpload = echo.pendingUpload
        // No refresh is requested during an upload; the refresh after completion comes from the
        // progress observer.
        if (!uploading) {
            requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
            viewModel.refreshEcho()
        }

        // A pendingUpload of 0 hides the three edit entry points. Other values leave their
        // visibility as this method found it.
        if (echo.pendingUpload != null && echo.pendingUpload == 0) {
            (view.findViewById<View>(R.id.layoutEditComplaints)
                .findViewById<LinearLayout>(R.id.modifyComplaintsLL)).visibility = View.GONE
            (requireView().findViewById<LinearLayout>(R.id.editComplaintsLL)).visibility = View.GONE
            (requireView().findViewById<LinearLayout>(R.id.editPatientDetailsLL)).visibility = View.GONE
        }

        //Key History
        val valueView = view.findViewById<TextView>(R.id.complaintsTV)
        // These four fields go through bindFormattedText because they can hold bracketed,
        // comma-separated lists.
        bindFormattedText(valueView, echo.vitals?.complaint)

        val presentMedicationView = view.findViewById<TextView>(R.id.medicationTV)
        bindFormattedText(presentMedicationView, echo.vitals?.medication)

        val additionalInfoView = view.findViewById<TextView>(R.id.generalInformationTV)
        bindFormattedText(additionalInfoView, echo.additionalInfo)

        val habitsView = view.findViewById<TextView>(R.id.lifeStyleTV)
        bindFormattedText(habitsView, echo.vitals?.habits)



        //Modify Complaints
        (view.findViewById<View>(R.id.layoutEditComplaints)
            .findViewById<LinearLayout>(R.id.modifyComplaintsLL)).setOnClickListener(View.OnClickListener {
            openEditVitals(echo)
        })
        (requireView().findViewById<LinearLayout>(R.id.editPatientDetailsLL)).setOnClickListener {
            viewModel.onLaunchingExternal()
            val intent = Intent(activity, PatientDetailsUpdateActivity::class.java)
            editVitalsLauncher.launch(intent)
        }
        (requireView().findViewById<LinearLayout>(R.id.editComplaintsLL)).setOnClickListener(View.OnClickListener {
            openEditVitals(echo)
        })

        // A null referredBy leaves the field untouched, while an empty one shows "--".
        if (echo.referredBy != null) {
            val referal: View = requireView().findViewById<View>(R.id.layoutReferredBy)
            if (echo.referredBy!!.isEmpty()) {
                (referal.findViewById<View>(R.id.referredByET) as EditText).setText("--")
            } else {
                (referal.findViewById<View>(R.id.referredByET) as EditText).setText(echo.referredBy)
            }
        }
        requireView().findViewById<View>(R.id.layoutReferredBy)?.findViewById<TextView>(R.id.editReferredByTV)
            ?.setOnClickListener {
                // A new dialog is built on each click, seeded with the echo's value, and its
                // submission comes back through onReferredByChanged.
                referredByDialog = ReferredByDialog(this@EchoVitalsFragment, echo.referredBy)
                referredByDialog!!.show(parentFragmentManager, "REFERRED_BY_FRAGMENT")
            }
        //Set Patient Details
        val patientInfoLayout: View = requireView().findViewById<View>(R.id.layoutPatientInfo)
        bindText(patientInfoLayout.findViewById<TextView>(R.id.patientNameTV), echo.patientName)
        bindText(patientInfoLayout.findViewById<TextView>(R.id.patientNameTV), echo.patientName)
        bindText(((patientInfoLayout.findViewById<TextView>(R.id.patientIdTv))), echo.patientid)
        // Age is built from the echo's years, months and days through DateUtil.
        bindText(
            ((patientInfoLayout.findViewById<TextView>(R.id.patientAgeTV))),
            DateUtil.formatAge(echo.age, echo.ageMonths, echo.ageDays, 0)
        )
        bindText(
            ((patientInfoLayout.findViewById<TextView>(R.id.patientGenderTV))),
            activity?.let { DeviceUtils.formatGender(it, echo.sex) }
        )
        bindText(
            ((patientInfoLayout.findViewById<TextView>(R.id.patientMobileTV))),
            echo.patientContact
        )
        bindText(((patientInfoLayout.findViewById<TextView>(R.id.patientEmailTV))), echo.patientEmail)
        bindText(
            ((patientInfoLayout.findViewById<TextView>(R.id.centerNameTV))),
            echo.centername
        )
    }

    /**
     * Inverse of showUploadStatus: the attachments list is shown and the source options are
     * hidden. The close icon and every picker result call it.
     */
    private fun showUploadPanel() {
        view?.findViewById<ConstraintLayout>(R.id.attachmentsLayout)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.uploadOptionsLayout)?.visibility = View.GONE
    }

    /**
     * Items from the document and image pickers are typed "Uri" and keep both the uri and the
     * resolved path. A null path adds nothing.
     */
    private fun addUriUpload(path: String?, item: Uri?) {
        showUploadPanel()
        path?.let {
            uploadList.add(0, EchoUploadData(0, item, "", "Uri", "", it,""))
            uploadAdapter?.updateImages(uploadList)
            startUpload(it, 0)
        }
    }

    /**
     * Only marks the upload and starts the service; the list row is updated later from
     * uploadProgress using the same position. The echo id is taken from the view model's current
     * echo and is null if none is loaded.
     */
    private fun startUpload(path: String?, position: Int) {
        uploading = true
        val intent = Intent(activity, EchoAttachmentUploadService::class.java)
        intent.putExtra("echoId", viewModel.echo.value?.ecgid)
        intent.putExtra("filePath", path)
        intent.putExtra("position", position)
        activity?.startService(intent)
    }

    /**
     * The name is IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore, followed by a part
     * generated by createTempFile and then .jpg. The file lives in the app-private filesDir, and a
     * null activity gives a null directory, which createTempFile replaces with the default
     * temporary directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = activity?.filesDir
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        currentImagePath = image.absolutePath
        return image
    }

    /**
     * Called from the referredByResult observer. It mirrors a saved value into both the field and
     * the view model's echo, and an empty string is stored and shown as "--".
     */
    private fun applyReferredBy(saved: Boolean) {
        referredByDialog?.dismiss()
        // referredBy holds the value last submitted in onReferredByChanged. When the result is not
        // a save, only the dialog is closed.
        if (saved && referredBy != null) {
            val referialView: View? = view?.findViewById(R.id.layoutReferredBy)
            if (referialView != null) {
                val txtReferralName: EditText? = referialView.findViewById(R.id.referredByET)
                if (txtReferralName != null) {
                    if (referredBy!!.isEmpty()) {
                        txtReferralName.setText("--")
                    } else {
                        txtReferralName.setText(referredBy)
                    }
                }
            }
            if (viewModel.echo.value != null) {
                if (referredBy!!.isEmpty()) {
                    viewModel.echo.value!!.referredBy = "--"
                } else {
                    viewModel.echo.value!!.referredBy = referredBy
                }
            }
        }
    }


    /**
     * A null context counts as holding every permission; otherwise the first permission not
     * granted returns false.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Does nothing without an activity or when no app handles ACTION_IMAGE_CAPTURE. If creating
     * the file fails, the error is printed and the camera is not opened.
     */
    private fun launchCamera() {
        if (activity != null) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireActivity(),
                        "com.norvatra.clinics.doctor", photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    cameraLauncher.launch(takePictureIntent)
                    BelraVexApplication.setExpectingResult(true)
                }
            }
        }
    }

    private fun launchPhotoPicker() {

        // The served androidx.activity has no photo picker contract; images are picked by type.
        photoPickerLauncher.launch("image/*")
        BelraVexApplication.setExpectingResult(true)

    }

    private fun launchDocumentPicker(){
        val mimeTypes = arrayOf("application/pdf")
        val intent = Intent()
        intent.type = "*/*"
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true)
        documentLauncher.launch(intent)
        BelraVexApplication.setExpectingResult(true)
    }

    /**
     * Turns a list-like string into dashed lines. For example, ["Fever","Cough"] loses its quotes
     * and the opening bracket, the comma becomes a newline plus "- ", the closing bracket goes,
     * and a leading "- " is added, giving "- Fever" and "- Cough" on separate lines. Braces are
     * dropped too, and a comma inside an item also splits it. Null or empty input shows "-".
     */
    private fun bindFormattedText(
        view: TextView,
        value: String?
    ) {
        if (value.isNullOrEmpty()) {
            view.text = "-"
        } else {
            var replaced: String = value
            replaced = replaced.replace("\"", "")
            replaced = replaced.replace("[", "")
            replaced = replaced.replace(",", "\n- ")
            replaced = replaced.replace("]", "")
            replaced = "- $replaced"
            if (replaced.contains("{")
                || replaced.contains("}")
            ) {
                replaced = replaced.replace("{", "")
                replaced = replaced.replace("}", "")
            }
            view.text = replaced
        }
    }

    /**
     * Shows "-" for null or empty values so blank fields stay visible.
     */
    private fun bindText(
        view: TextView,
        value: String?
    ) {
        if (value.isNullOrEmpty()) {
            view.text = "-"
        } else {
            view.text = value
        }
    }

    /**
     * Called once per view from onViewCreated. The observers are tied to viewLifecycleOwner, so
     * they stop when the view is destroyed.
     */
    private fun observeViewModel() {

        viewModel.echo.observe(viewLifecycleOwner, Observer { echo: Echo? ->
            echo?.let {
                bindEcho(echo)
            }
        })
        viewModel.uploads.observe(viewLifecycleOwner, Observer { data: ArrayList<EchoUploadData>? ->
            uploadList = ArrayList(data!!)
            uploading = false
            requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
            pendingUpload?.let{
            // With pendingUpload 1 and fewer than 10 items, an "add" tile is appended, so reaching
            // 10 items removes it. The empty-state layout is toggled only when that branch is not
            // taken; for example, pendingUpload 0 with 3 items hides it.
            if (it == 1 && uploadList.size < 10) {
                uploadList.add(
                    EchoUploadData(
                        0, null, null, "add", "", "", ""
                    )
                )
            } else if (uploadList.size == 0) {
                requireView().findViewById<ConstraintLayout>(R.id.noAttachmentsLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.noAttachmentsLayout).visibility = View.GONE
            }
                }

            uploadAdapter?.updateImages(uploadList)
        })
        viewModel.uploadProgress.observe(
            viewLifecycleOwner,
            Observer { uploadProgressData: EchoUploadProgressData ->


                if (uploadProgressData.progress != null && uploadProgressData.progress == 100) {
                    uploading = false
                    requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
                    viewModel.refreshEcho()

                } else {
                    if (uploadProgressData.progress == -1) {
                        uploading = false
                    }
                    if (uploadProgressData.position != null) {
                        uploadList[uploadProgressData.position!!].downloadProgress =
                            uploadProgressData.progress
                        uploadAdapter?.updateImages(uploadList)
                    }
                }

            })

        // Only FAILED and SUCCESS hide the spinner; other states leave it as it is.
        viewModel.networkState.observe(viewLifecycleOwner) { networkState: NetworkState ->
            if (networkState.status === NetworkState.Status.FAILED) {
                requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
                Utils.showToast(networkState.msg)
            } else if (networkState.status === NetworkState.Status.SUCCESS) {
                requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
            }
        }
        // Reports whether the submission from onReferredByChanged was saved.
        viewModel.referredByResult.observe(viewLifecycleOwner) { saved ->
            applyReferredBy(saved!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vitals, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity scope means this fragment uses the same view model instance as the host
        // activity and anything else scoped to it.
        activity?.let { viewModel = ViewModelProvider(it).get(EchoViewModel::class.java) }
        observeViewModel()
        requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.closeUploadOptionsIV).setOnClickListener { showUploadPanel() }
        requireView().findViewById<ImageView>(R.id.imgCamera).setOnClickListener { launchCamera() }
        requireView().findViewById<ImageView>(R.id.imgGalley).setOnClickListener { launchPhotoPicker() }
        requireView().findViewById<ImageView>(R.id.imgPdf).setOnClickListener { launchDocumentPicker() }
        requireView().findViewById<RecyclerView>(R.id.uploadsRV).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The adapter starts with the initial list. Later contents reach it only through
        // updateImages, since the uploads observer assigns uploadList a new list.
        uploadAdapter = activity?.let { EchoUploadAdapter(it, uploadList, this) }
        requireView().findViewById<RecyclerView>(R.id.uploadsRV).adapter = uploadAdapter
        // Binds at once if an echo is already loaded; otherwise the echo observer binds on its
        // first emission.
        val echo = viewModel.echo.value

        if (echo != null) {
            bindEcho(echo)

        }

    }

    // The vitals strip takes this fragment as its key listener; keys need nothing here.
    override fun onEvent(key: RemoteKey) {}

    /**
     * The spinner stays until the next network state or uploads emission hides it.
     */
    override fun onRemoveUpload(uploadData: EchoUploadData) {
        requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
        viewModel.removeUpload(uploadData.key)
    }

    /**
     * The camera permission gates all three sources, including the two pickers.
     */
    override fun onAddClick() {
        if (!hasPermissions(context, *CAMERA_PERMISSIONS)) {
            permissionLauncher.launch(CAMERA_PERMISSIONS)
        } else {
            showUploadStatus()
        }
    }

    /**
     * Retries an item at its own position: "Uri" items use the resolved path and the others use
     * the camera image path.
     */
    override fun onItemClick(item: EchoUploadData?, position: Int) {
        if (item!=null && item.type!=null)
        startUpload(if (item.type == "Uri") item.uriPath else item.imagePath, position)
    }

    /**
     * Shows the spinner and reloads the echo.
     */
    override fun onDownloadComplete(uploadData: EchoUploadData) {
        requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
    viewModel.refreshEcho()
    }

    /**
     * Opens a preview only while pendingUpload is 1. Any other value shows the submitted toast,
     * and null does nothing.
     */
    override fun onFileClick(uploadData: EchoUploadData?) {
        pendingUpload?.let {
            if (it == 1) {
                activity?.let { it1 ->
                    AttachmentPreviewDialog(it1, this, uploadData).show()
                }
            } else {
                Utils.showToast(getString(R.string.text_echo_submitted))
            }
        }
    }

    /**
     * Launched through editVitalsLauncher so the edited echo flows back into the view model.
     * Vitals stay visible and the case type is "Echo".
     */
    fun openEditVitals(echo: Echo) {
        viewModel.onLaunchingExternal()
        val intent = Intent(activity, EditPatientVitalsActivity::class.java)
        intent.putExtra("hideVitals", false)
        intent.putExtra("caseType", "Echo")
        intent.putExtra("Echo", echo)
        editVitalsLauncher.launch(intent)
    }

    /**
     * The value is stored after submission and shown only once referredByResult reports a save.
     */
    override fun onReferredByChanged(editedRefferedBy: String) {
        val params = RequestParams()
        params.add("referredBy", editedRefferedBy)
        viewModel.submitReferredBy(params)
        referredBy = editedRefferedBy
    }
}
