/*
 * Shows one clinic contact's details and lets a primary user open the edit screen or delete the
 * contact. onCreateView chooses the contact, with the session contact winning over the argument,
 * and hands it to the view model. It then sets visibility by primary status and wires the click
 * listeners and LiveData observers. Deleting goes from the info icon's popup menu to a
 * confirmation dialog, then to deleteContact, which shows a progress dialog and calls loadStatus.
 * The statusData and flagData observers dismiss that shared progressDialog, and onDestroyView also
 * clears it.
 */
package com.norvatra.clinics.doctor.ui.contacts

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.databinding.TroubleShootingBaseBinding
import app.support.ClinicContactSession
import app.support.ProgressDialogs
import app.support.ViewModelFactories
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.ClinicContact
import com.norvatra.clinics.doctor.utils.Utils
import contact.form.ContactDetailViewModel

class ContactDetailsFragment : Fragment() {
    /**
     * The factory is built lazily from the activity's application, so the first access (in
     * onCreateView) needs the fragment attached to an activity.
     */
    private val viewModel: ContactDetailViewModel by viewModels { ViewModelFactories.createFactory(requireActivity().application) }
    /**
     * Set only in deleteContact; dismissed by either observer and released in onDestroyView.
     */
    private var progressDialog: AlertDialog? = null
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        val binding = DataBindingUtil.inflate<TroubleShootingBaseBinding>(
            inflater,
            R.layout.fragment_contact_details,
            container,
            false
        )
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        binding.leftPanel.visibility = View.VISIBLE
        var contact: ClinicContact? = null

        arguments?.let {
            // On API 33 and above the typed getSerializable is used. Older releases use the
            // untyped call with a safe cast, so a value of another type gives null instead of
            // throwing.
            contact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("contact", ClinicContact::class.java)
            } else {
                it.getSerializable("contact") as? ClinicContact
            }
        }

        // The session contact, if present, is preferred over the argument. If both are null,
        // applyContact receives null.
        if (ClinicContactSession.obtain().clinicContact != null) {
            viewModel.applyContact(ClinicContactSession.obtain().clinicContact)
        } else {
            viewModel.applyContact(contact)
        }

        // Submit and info are shown only for a primary user. Once primaryData emits, its observer
        // sets the info icon's visibility again and overrides this value.
        val isPrimary = viewModel.isPrimaryUser()
        val visibilityVal = if (isPrimary) View.VISIBLE else View.GONE
        binding.submitButton.visibility = visibilityVal
        binding.infoIcon.visibility = visibilityVal

        // The back, info, submit and link listeners are set whether or not the arguments carry a
        // contact; after an edit the session contact stands in for it.
        bindClickListeners(binding, contact)

        observeViewModel(binding)

        return binding.root
    }

    private fun bindClickListeners(binding: TroubleShootingBaseBinding, contact: ClinicContact?) {
        with(binding) {
            backIcon.setOnClickListener { findNavController().popBackStack() }

            infoIcon.setOnClickListener {
                showPopupMenu(infoIcon)
            }

            submitButton.setOnClickListener {
                // The event is tracked only when the host is a ContactsBaseActivity; otherwise
                // navigation still happens.
                if (activity is ContactsBaseActivity) {
                    (activity as ContactsBaseActivity).trackEvent(getString(R.string.edit_contact_event))
                }
                val bundle = Bundle().apply {
                    // The session contact is sent when present, else the argument contact,
                    // together with CLINIC_EDIT set to true.
                    putSerializable("contact", ClinicContactSession.obtain().clinicContact ?: contact)
                    putBoolean("CLINIC_EDIT", true)
                }
                findNavController().navigate(
                    R.id.action_contactDetailsFragment_to_addContactFragment,
                    bundle
                )
            }
            leftPanel.setOnClickListener {
                // The flag is set before the browser intent is started.
                BelraVexApplication.setExpectingExternalLink(true)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(getString(R.string.norvatra_web_link))
                startActivity(i)
            }
        }
    }

    private fun observeViewModel(binding: TroubleShootingBaseBinding) {
        with(viewModel) {
            statusData.observe(viewLifecycleOwner) {
                // Any statusData emission ends the progress dialog and shows the extracted message
                // as a snackbar in the abnormal colour. The screen stays open.
                progressDialog?.dismiss()
                context?.also { ctx ->
                    Utils.showSnackbarDefault(
                        binding.rightPanel,
                        Utils.extractErrorMessage(it),
                        ContextCompat.getColor(
                            ctx,
                            R.color.colorAbnormal
                        )
                    )
                }
            }

            flagData.observe(viewLifecycleOwner) {
                // The !! throws if flagData holds null. Only a true value dismisses the dialog,
                // shows the delete message and pops back; false does nothing.
                if (flagData.value!!) {
                    progressDialog?.dismiss()
                    context?.also { ctx ->
                        Utils.showSnackbarDefault(
                            binding.rightPanel,
                            resources.getString(R.string.contact_delete_msg),
                            ContextCompat.getColor(ctx, R.color.green)
                        )
                    }
                    findNavController().popBackStack()
                }
            }

            primaryData.observe(viewLifecycleOwner) {
                // The rule is inverted from onCreateView: a true value hides the icon and false
                // shows it.
                binding.infoIcon.visibility = if (primaryData.value!!) View.GONE else View.VISIBLE
            }
        }
    }

    private fun showDeleteConfirmation() {
        val builder = AlertDialog.Builder(activity)
        builder.setPositiveButton(
            getString(R.string.label_yes)
        ) { _, _ -> deleteContact() }
        builder.setTitle(getString(R.string.text_contact_delete_confirm))
        builder.setMessage(getString(R.string.text_delete_contact_reaffirm))
        builder.setNegativeButton(
            getString(R.string.label_no)
        ) { dialog, _ -> dialog.dismiss() }
        builder.setCancelable(true)
        builder.show()
    }

    private fun deleteContact() {
        if (activity is ContactsBaseActivity) {
            (activity as ContactsBaseActivity).trackEvent(getString(R.string.delete_contact_event))
        }
        // activity!! throws if the fragment is detached. The dialog is stored so an observer or
        // onDestroyView can dismiss it.
        progressDialog = ProgressDialogs.createProgressDialog(activity!!, getString(R.string.text_deleting_contact))
        progressDialog?.show()
        // The progress dialog stays up until statusData emits, flagData emits true, or the view is
        // destroyed.
        viewModel.loadStatus()
    }

    private fun showPopupMenu(view: ImageView) {
        val popup = PopupMenu(activity, view)
        popup.inflate(R.menu.menu_delete_clinic_contact)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.clinicContactDelete -> {
                    showDeleteConfirmation()
                    // Returns false for the delete item and true for any other item, as the
                    // listener's result.
                    return@setOnMenuItemClickListener false
                }
            } // Handle item selection
            true
        }
        popup.show()
    }

    /**
     * Empties viewCache; called from onDestroyView so entries do not outlive the view.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        // Dismissing and nulling here keeps a dialog opened by deleteContact from outliving the
        // view it was shown over.
        progressDialog?.dismiss()
        progressDialog = null
    }

}
