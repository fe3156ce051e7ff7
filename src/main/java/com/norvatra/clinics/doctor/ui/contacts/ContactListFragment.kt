/*
 * Shows a clinic's contacts in two lists, owner and others, fed by LiveData from
 * ContactListViewModel, and lets the user add a contact either by hand or by picking one from the
 * device address book. onCreateView starts the load and then registers observers that fill two
 * RecyclerViews and hide the progress bar. The picker path checks READ_CONTACTS with request code
 * 1, launches a pick intent with code 1221, and reads the name and number from the returned row
 * into a prefilled ClinicContact for the add screen. ClinicContactSession is cleared when the view
 * is built and checked in onResume, so a contact stored there by another screen triggers a reload.
 * BelraVexApplication.isExternalIntentPending is set before leaving for another app and reset in
 * onResume.
 */
package com.norvatra.clinics.doctor.ui.contacts

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.loader.content.CursorLoader
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.ClinicContactHandler
import app.clinic.ui.ClinicContactAdapter
import app.databinding.TroubleShootingBinding2
import app.support.ClinicContactSession
import app.support.ViewModelFactories
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.ClinicContact
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils
import contact.form.ContactListViewModel

class ContactListFragment : Fragment(), ClinicContactHandler {

    /**
     * The factory reads activity!!, so the first access must happen while the fragment is
     * attached; the first access is in onCreateView.
     */
    private val viewModel: ContactListViewModel by viewModels { ViewModelFactories.createFactory(activity!!.application) }


    /**
     * Returns true only if every given permission is granted. With a null context it returns true
     * without checking, and with no permissions passed it also returns true.
     */
    private fun hasContactsPermission(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * loadContacts runs before the observers are registered; LiveData hands the latest value to an
     * observer once it becomes active, so results that arrive early are still shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: TroubleShootingBinding2 = DataBindingUtil.inflate(inflater, R.layout.fragment_contact_list, container, false)
        //set viewModel data in layout xml file
        binding.item = viewModel

        // The progress bar stays visible until either contact list or an error is observed.
        binding.progressBar.visibility = View.VISIBLE
        binding.openCustomerPortalLay.visibility = View.VISIBLE
        viewModel.loadContacts()

        // Falls back to false when there is no activity, no intent or no such extra.
        val isComingFromRegister = activity?.intent?.getBooleanExtra("isComingFromRegister", false) ?: false
        viewModel.setComingFromRegister(isComingFromRegister)

        // The getIsNextVisible check further down runs afterwards and decides the next button's
        // final visibility, so the GONE set in this block can be overridden.
        if (viewModel.getIsFromEcgList()) {
            (binding.addContactLayout).visibility = View.VISIBLE
            binding.layoutStepHeader.visibility = View.VISIBLE
            binding.nextButton.visibility = View.GONE
        }

        // Clearing the session here means onResume reloads only if another screen stores a contact
        // in it after this view is built.
        ClinicContactSession.obtain().clinicContact = null


        binding.contactOwnerRV.layoutManager = LinearLayoutManager(activity)
        binding.contactOthersRV.layoutManager = LinearLayoutManager(activity)
        if (!viewModel.getIsNextVisible()) {
            binding.nextButton.visibility = View.GONE
        } else {
            binding.nextButton.visibility = View.VISIBLE
        }


        observeViewModel(binding)
        setClickListeners(binding)

        return binding.root
    }

    /**
     * The next button and the step header open the same add-contact dialog.
     */
    private fun setClickListeners(binding: TroubleShootingBinding2) {
        binding.nextButton.setOnClickListener { onAddContactButtonClick(it) }
        binding.layoutStepHeader.setOnClickListener { onAddContactFooterClick(it) }
        binding.backButton.setOnClickListener { onBackButtonClick(it) }
        binding.portalBanner.root.setOnClickListener { onPortalBannerDismissClick(binding, it) }
        binding.openEcgLayout.setOnClickListener { onOpenEcgListClick(it) }
        binding.openCustomerPortalLay.setOnClickListener { onOpenCustomerPortalClick(it) }
    }

    private fun onAddContactButtonClick(view: View?) {
        showAddContactDialog()
    }

    private fun onAddContactFooterClick(view: View?) {
        showAddContactDialog()
    }

    /**
     * The activity is finished in both cases; when opened from the ECG list, EcgListActivity is
     * started first as the root of a new task.
     */
    private fun onBackButtonClick(view: View?) {
        if (viewModel.getIsFromEcgList()) {
            openEcgList()
        }
        this@ContactListFragment.activity?.finish()
    }

    private fun onPortalBannerDismissClick(binding: TroubleShootingBinding2, view: View?) {
        binding.portalBanner.root.visibility = View.GONE
    }

    private fun onOpenEcgListClick(view: View?) {
        openEcgList()
    }

    /**
     * The flag is set before the browser opens and is reset in onResume when the user comes back.
     */
    private fun onOpenCustomerPortalClick(view: View?) {
        BelraVexApplication.isExternalIntentPending = true
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.norvatra_web_link))
        startActivity(intent)
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. The list
     * handlers ignore the emitted value and read the current value from the view model instead.
     */
    private fun observeViewModel(binding: TroubleShootingBinding2) {
        viewModel.ownerContacts.observe(viewLifecycleOwner, Observer {
            binding.progressBar.visibility = View.GONE
            showOwnerContacts(binding.ownerText, binding.ownerTextDivider, binding.contactOwnerRV)
        })
        viewModel.otherContacts.observe(viewLifecycleOwner, Observer {
            binding.progressBar.visibility = View.GONE
            showOtherContacts(binding.otherText, binding.otherTextDivider, binding.contactOthersRV, binding.openCustomerPortalLay)
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            binding.progressBar.visibility = View.GONE
            // The snackbar is shown only while a context is available, with the text taken from
            // the error by Utils.extractErrorMessage.
            context?.let { c -> Utils.showSnackbarDefault(binding.errorText, Utils.extractErrorMessage(it), ContextCompat.getColor(c, R.color.colorAbnormal)) }
        })

        viewModel.portalBannerVisible.observe(viewLifecycleOwner, Observer { visible ->
            binding.portalBanner.root.visibility = if (visible) View.VISIBLE else View.GONE
        })
    }

    /**
     * Events are tracked only when the host is ContactsBaseActivity. When the fragment has no
     * activity the dialog is null and nothing is shown.
     */
    private fun showAddContactDialog() {
        if (this.activity is ContactsBaseActivity) {
            (this.activity as ContactsBaseActivity).trackEvent(getString(R.string.add_contact_btn_click_event))
        }



        val dialog = activity?.let { Dialog(it) }
        dialog?.setContentView(R.layout.dialog_add_contact)
        dialog?.window?.setBackgroundDrawable(activity?.let { ContextCompat.getDrawable(it, R.drawable.dialog_round_white) })

        // The dialog is dismissed before the permission request, so it does not stay behind the
        // system prompt or the picker.
        dialog?.findViewById<TextView>(R.id.addExistingContact)?.setOnClickListener {
            dialog.dismiss()
            requestContactsPermission()
            if (this.activity is ContactsBaseActivity) {
                (this.activity as ContactsBaseActivity).trackEvent(getString(R.string.add_mobile_contact_event))
            }
        }
        dialog?.findViewById<TextView>(R.id.createNewContact)?.setOnClickListener {
            dialog.dismiss()
            if (this.activity is ContactsBaseActivity) {
                (this.activity as ContactsBaseActivity).trackEvent(getString(R.string.add_new_contact_event))
            }
            // An empty ClinicContact opens the add screen with no prefilled fields, unlike the
            // picker path.
            navigateToAddContact(ClinicContact())
        }

        dialog?.show()
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the current task, so EcgListActivity becomes its
     * root; the two boolean extras are both sent as true.
     */
    private fun openEcgList() {
        val intent = Intent(activity, EcgListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("doResumeUsbReader", true)
        intent.putExtra("doUploadPendingECGs", true)
        startActivity(intent)
    }

    /**
     * The manual path and the picker path both end here, passing the contact serialized under
     * "contact" and CLINIC_EDIT as false.
     */
    private fun navigateToAddContact(clinicContact: ClinicContact?) {
        val bundle = Bundle()
        bundle.putSerializable("contact", clinicContact)
        bundle.putBoolean("CLINIC_EDIT", false)
        findNavController().navigate(R.id.action_contactListFragment_to_addContactFragment, bundle)
    }

    /**
     * Request code 1 must match the check in onRequestPermissionsResult. The flag is set because
     * the system permission prompt or the picker takes the foreground.
     */
    private fun requestContactsPermission() {
        BelraVexApplication.isExternalIntentPending = true
        val requiredPermissions = arrayOf(Manifest.permission.READ_CONTACTS)
        if (!hasContactsPermission(context, requiredPermissions[0])) {
            requestPermissions(requiredPermissions, 1)
        } else {
            pickContact()
        }
    }

    /**
     * The type limits the picker to phone entries, so the returned URI points at a phone row, and
     * that is why onActivityResult can read Phone.NUMBER from it.
     */
    private fun pickContact() {
        activity?.let {
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            // When no app can handle the pick, a toast is shown instead of starting the intent,
            // which avoids ActivityNotFoundException. Code 1221 is matched in onActivityResult.
            if (intent.resolveActivity(it.packageManager) != null) {
                startActivityForResult(intent, 1221)
            } else {
                Toast.makeText(activity, "No app found to select contacts", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * When the list is null or empty, an empty adapter clears rows left from an earlier load and
     * the header, divider and portal layout are hidden; otherwise all three are shown.
     */
    private fun showOtherContacts(otherText: TextView, otherTextDivider: TextView, recyclerView: RecyclerView, openCustomerPortalLay: RelativeLayout) {
        if (viewModel.otherContacts.value?.isNotEmpty() == true) {
            recyclerView.adapter = ClinicContactAdapter(viewModel.otherContacts.value, this)
            otherText.visibility = View.VISIBLE
            otherTextDivider.visibility = View.VISIBLE
            openCustomerPortalLay.visibility = View.VISIBLE

        } else {
            recyclerView.adapter = ClinicContactAdapter(ArrayList(), this)
            otherText.visibility = View.GONE
            otherTextDivider.visibility = View.GONE
            openCustomerPortalLay.visibility = View.GONE
        }
    }

    private fun showOwnerContacts(ownerText: TextView, ownerTextDivider: TextView, recyclerView: RecyclerView) {
        // When the owner list is empty, a fresh empty adapter removes rows from an earlier load
        // and the header is hidden.
        if (viewModel.ownerContacts.value?.isNotEmpty() == true) {
            // Each emission builds a new adapter from the current owner list and replaces the
            // previous one, with this fragment handling clicks.
            val adapter = ClinicContactAdapter(viewModel.ownerContacts.value, this)
            adapter.notifyDataSetChanged()
            recyclerView.adapter = adapter
            ownerText.visibility = View.VISIBLE
            ownerTextDivider.visibility = View.VISIBLE
        } else {
            recyclerView.adapter = ClinicContactAdapter(ArrayList(), this)
            ownerText.visibility = View.GONE
            ownerTextDivider.visibility = View.GONE
        }
    }


    /**
     * goToSettings is true when the system will no longer show its permission prompt, so the
     * button opens the app details screen; when false, the button asks for the permission again.
     */
    private fun showPermissionDialog(goToSettings: Boolean) {

        val dialog = context?.let { Dialog(it) }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setContentView(R.layout.dialogue_display_message_pop_up)
        val descriptionTextView = dialog?.findViewById<TextView>(R.id.descriptionTextView)
        val okBtn = dialog?.findViewById<Button>(R.id.actionOk)

        if (goToSettings) {
            descriptionTextView?.text = getString(R.string.text_message_allow_permission_via_settings)
            okBtn?.text = getString(R.string.text_settings)
            okBtn?.background = context?.let { ContextCompat.getDrawable(it, R.drawable.bg_unseen_abnormal) }
            okBtn?.setTextColor(Color.WHITE)

            okBtn?.setOnClickListener {
                dialog.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The settings URI is built from a fixed package name rather than from the
                // context's package.
                val uri = Uri.fromParts("package", "com.norvatra.clinics.doctor", null)
                intent.data = uri
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        } else {
            descriptionTextView?.text = getString(R.string.text_message_required_permission)

            okBtn?.setOnClickListener {
                dialog.dismiss()
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 1)
            }
        }

        // The second button is relabeled as cancel and only dismisses the dialog.
        dialog?.findViewById<Button>(R.id.getSupportBtn)?.text = getText(R.string.text_cancel)
        dialog?.findViewById<Button>(R.id.getSupportBtn)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog?.show()
    }

    /**
     * Navigates to the details screen with the clicked contact serialized under "contact"; a null
     * contact is passed as it is.
     */
    override fun onContactClick(contact: ClinicContact?) {
        val bundle = Bundle()
        bundle.putSerializable("contact", contact)
        findNavController().navigate(R.id.action_contactListFragment_to_contactDetailsFragment, bundle)
    }

    /**
     * Only results for code 1221 are handled; a cancelled pick, or one without data or a URI, is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1221) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val contactUri = data.data
                if (contactUri != null) {
                    // loadInBackground is called directly, so the query runs synchronously and the
                    // cursor is ready for moveToFirst.
                    val loader = context?.let { CursorLoader(it, contactUri, null, null, null, null) }
                    val c = loader?.loadInBackground()




                    // Only the first row is used, giving DISPLAY_NAME as the doctor name and
                    // Phone.NUMBER as the mobile. The cursor is closed whether or not a row was
                    // found.
                    if (c!!.moveToFirst()) {
                        val clinicContact = ClinicContact()
                        val name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        clinicContact.doctorName = name

                        val phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        clinicContact.mobile = phone
                        navigateToAddContact(clinicContact)
                    }
                    c.close()
                }
            }
        }
    }

    /**
     * Only code 1 is handled. An empty grantResults, as when the request is interrupted, counts as
     * a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // User successfully granted permission
                pickContact()
            } else {
                // Permission denied, ask again if needed
                Log.d("DEBUG", "denied twice ${permissions.getOrNull(0)?.let { this.shouldShowRequestPermissionRationale(it) }}")
                // After a denial, a rationale value of true means the system can still prompt, so
                // the dialog asks again. A value of false, for example after "don't ask again",
                // makes goToSettings true, and the dialog points to app settings.
                permissions.getOrNull(0)?.let { showPermissionDialog(!(this.shouldShowRequestPermissionRationale(it))) }
            }
        }
    }

    /**
     * Reloads only when the session holds a contact, clearing it first so a later resume does not
     * reload again. The external-intent flag is reset on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (ClinicContactSession.obtain().clinicContact != null) {
            ClinicContactSession.obtain().clinicContact = null
            viewModel.loadContacts()
        }
        BelraVexApplication.isExternalIntentPending = false
    }
}
