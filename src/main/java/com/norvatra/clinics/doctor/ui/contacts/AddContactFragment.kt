/*
 * A form for adding or editing a clinic contact: name, email, phone with a country code picker,
 * and a role choice. onCreateView reads an edit flag and an optional serialized contact from the
 * arguments and hands the contact to the view model, then registers observers and click listeners.
 * Role buttons only call setRole. The roleData observer repaints the selection and stores
 * contactType, which submit sends along with the field texts. The progress dialog opened on submit
 * is dismissed by the error, success or duplicate observer, and success pops the back stack.
 */
package com.norvatra.clinics.doctor.ui.contacts

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.databinding.CountryCodeFormBinding
import app.resources.ViewIds
import app.support.ProgressDialogs
import app.support.ViewModelFactories
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ClinicContact
import com.norvatra.clinics.doctor.utils.Utils
import contact.form.ContactFormViewModel

class AddContactFragment : Fragment() {

    /**
     * The view model is scoped to this fragment, with a factory built from the activity's
     * application; the activity!! throws if the first access happens while no activity is
     * attached.
     */
    private val viewModel: ContactFormViewModel by viewModels {
        ViewModelFactories.createFactory(activity!!.application)
    }
    /**
     * Read from the arguments in onCreateView; it chooses between the update and add messages and
     * is passed to submitContact.
     */
    private var editMode: Boolean = false
    /**
     * Kept in a field so the observers can dismiss the dialog from the latest submit; each submit
     * replaces the reference.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Holds the role last applied by updateContactTypeSelection; until roleData emits it stays
     * empty, and an empty value is what submit would send.
     */
    private var contactType = ""

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Asks the view model to reload the role, as onResume also does.
        viewModel.reloadRole()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<CountryCodeFormBinding>(
            inflater,
            R.layout.fragment_add_contact,
            container,
            false
        )
        binding.viewModel = viewModel
        // Missing arguments or a missing key give false, which means add mode.
        editMode = arguments?.getBoolean("CLINIC_EDIT", false) ?: false
        if (editMode) binding.countryCodePicker.enableSetCountryByTimeZone(true)
        val contact: ClinicContact? = arguments?.let {
            // On API 33 and above the typed getSerializable is used; older versions use the
            // untyped call with a safe cast, so an object of another type yields null instead of
            // throwing.
            if (Build.VERSION.SDK_INT >= 33)
                it.getSerializable("contact", ClinicContact::class.java)
            else
                it.getSerializable("contact") as? ClinicContact
        }
        contact?.let {
            // The picker's full country list goes with the contact into loadContact; the picker
            // itself is updated later through the countryCodeData observer.
            val countrySets = binding.countryCodePicker.getAllCountries(activity)
            viewModel.loadContact(it, countrySets)
        }
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again on the next onCreateView.
        observeViewModel(binding)
        bindClickListeners(binding)
        return binding.root
    }

    private fun bindClickListeners(binding: CountryCodeFormBinding) {
        // Each of the five option views sends a fixed role string; the highlight is not set here
        // but comes back through the roleData observer.
        binding.titleTextView.setOnClickListener { viewModel.setRole("DOCTOR") }
        binding.errorTextView.setOnClickListener { viewModel.setRole("NURSE") }
        binding.termsTextView.setOnClickListener { viewModel.setRole("TECHNICIAN") }//Technician Button clicked
        binding.resendTextView.setOnClickListener {  viewModel.setRole("STAFF") }//Staff Button clicked
        binding.secondLayoutTimerTextView.setOnClickListener {  viewModel.setRole("OTHERS") }//Others Button clicked
        binding.submitButton.setOnClickListener {
            Utils.hideKeyboard(activity, it)
            // The add message joins the typed name and the user's center name; user!! throws if no
            // user is loaded.
            val message = if (editMode)
                getString(R.string.text_update_contact_details)
            else
                "${getString(R.string.text_adding)} ${binding.nameEditText.text} ${getString(R.string.text_to)} ${viewModel.user!!.centerName} ${getString(R.string.label_team)}"
            progressDialog = activity?.let {
                ProgressDialogs.createProgressDialog(it, message)
            }
            progressDialog?.show()
            // contactType is the value from the last roleData update, not read from the views at
            // click time.
            viewModel.submitContact(
                binding.nameEditText.text.toString(),
                binding.emailEditText.text.toString(),
                binding.phoneNumberEditText.text.toString(),
                binding.countryCodePicker.selectedCountryCodeWithPlus,
                editMode,
                contactType,
                binding.otpEditText.text.toString()
            )
        }
        binding.backImageView.setOnClickListener {
            showCancelConfirmDialog()
        }
    }

    private fun observeViewModel(binding: CountryCodeFormBinding) {
        // The value is read again instead of using the lambda argument; a null value becomes the
        // text "null", which falls to the else branch, is shown in the other field and submits as
        // OTHERS.
        viewModel.roleData.observe(viewLifecycleOwner, {
            updateContactTypeSelection(viewModel.roleData.value.toString())
        })
        viewModel.errorData.observe(viewLifecycleOwner, { error ->
            progressDialog?.dismiss()
            // The error is turned into text by extractErrorMessage and shown in the abnormal
            // color.
            Utils.showSnackbarDefault(binding.secondLayout, Utils.extractErrorMessage(error), ContextCompat.getColor(binding.root.context,
                R.color.colorAbnormal))
        })
        viewModel.contactData.observe(viewLifecycleOwner, { contact ->
            progressDialog?.dismiss()
            val message = if (editMode) resources.getString(R.string.contact_update_msg) else resources.getString(R.string.contact_added_msg)
            Utils.showSnackbarDefault(binding.secondLayout, message,ContextCompat.getColor(binding.root.context, R.color.green))
            // Leaving the screen on success means the form is not reset for another entry.
            findNavController().popBackStack()
        })
        viewModel.countryCodeData.observe(viewLifecycleOwner, {
            binding.countryCodePicker.setCountryForPhoneCode(it)
        })

        /**
         * Listen the errormsg in the viewModel
         * If error then call @method showMessagePopup(errorMsg)
         */
        viewModel.duplicateErrorLive.observe(viewLifecycleOwner, {
            progressDialog?.dismiss()
            showMessagePopup(it)
        })
    }

    private fun shareContact() {
        // The cast requires the host to be ContactsBaseActivity; any other host throws
        // ClassCastException.
        val baseActivity = activity as ContactsBaseActivity
        baseActivity.sendEmail(
            "${getString(R.string.text_query_for_contact_addition)} from -  ${viewModel.user?.centerName}",
            "Contact: ${viewModel.user?.mobile} - BelraVex"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses this fragment's view, which is still set here because the call follows super.
        Utils.hideKeyboard(activity, this.view)
    }

    fun showCancelConfirmDialog() {
        // Only the size bits of screenLayout are kept, so the later comparison with LARGE also
        // matches XLARGE.
        val screenLayout: Int =
            resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

        // Inflate the custom layout
        val builder = AlertDialog.Builder(activity)
        val inflater = layoutInflater
        val v: View = inflater.inflate(R.layout.dialog_contact_confirm_cancel, null)
        builder.setView(v)

        // Set positive/negative button listeners
        builder.setPositiveButton(
            getString(R.string.label_yes),
            DialogInterface.OnClickListener { dialogInterface, i ->
                findNavController().popBackStack()
            })
        // The Yes button above pops the back stack and leaves the form; No only closes the dialog.
        builder.setNegativeButton(
            getString(R.string.label_no),
            DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
            })
        // Back or a tap outside closes the dialog the same way as No.
        builder.setCancelable(true)
        val bdialog = builder.create()

        // Set the button size on large screens
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // The dialog's message and button views are only reachable once it is shown, so sizes
            // are changed in the show listener; the message lookup may return null, hence the safe
            // call.
            bdialog.setOnShowListener {
                val textView = bdialog.findViewById<TextView>(android.R.id.message)
                textView?.textSize = 20F
                bdialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 18F
                bdialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 18F
            }
        }
        bdialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the highlighted option follow the view model when the
        // user returns to this screen.
        viewModel.reloadRole()
    }

    /**
     * All five options are reset to the plain background and the free-text field is hidden, so
     * exactly one option ends up highlighted.
     */
    private fun updateContactTypeSelection(role: String) {
        requireView().findViewById<TextView>(
            ViewIds.doctorOption
        )
            .setBackgroundResource(R.drawable.round)
        requireView().findViewById<TextView>(
            ViewIds.otherOption
        )
            .setBackgroundResource(R.drawable.round)
        requireView().findViewById<TextView>(
            ViewIds.nurseOption
        )
            .setBackgroundResource(R.drawable.round)
        requireView().findViewById<TextView>(
            ViewIds.staffOption
        )
            .setBackgroundResource(R.drawable.round)
        requireView().findViewById<TextView>(
            ViewIds.technicianOption
        )
            .setBackgroundResource(R.drawable.round)

        requireView().findViewById<EditText>(
            ViewIds.otherEditText
        ).visibility = View.GONE


        // Checks run in order using contains: "HEAD NURSE" selects NURSE, a role containing both
        // DOCTOR and NURSE selects DOCTOR, and "Pharmacist" matches none, so it becomes OTHERS.
        contactType = when {
            role.contains("DOCTOR") -> {
                requireView().findViewById<TextView>(
                    ViewIds.doctorOption
                )
                    .setBackgroundResource(R.drawable.round_blue_grey)
                "DOCTOR"
            }
            role.contains("STAFF") -> {
                requireView().findViewById<TextView>(
                    ViewIds.staffOption
                )
                    .setBackgroundResource(R.drawable.round_blue_grey)
                "STAFF"
            }
            role.contains("TECHNICIAN") -> {
                requireView().findViewById<TextView>(
                    ViewIds.technicianOption
                )
                    .setBackgroundResource(R.drawable.round_blue_grey)
                "TECHNICIAN"
            }
            role.contains("NURSE") -> {
                requireView().findViewById<TextView>(
                    ViewIds.nurseOption
                )
                    .setBackgroundResource(R.drawable.round_blue_grey)
                "NURSE"
            }
            else -> {
                requireView().findViewById<TextView>(
                    ViewIds.otherOption
                )
                    .setBackgroundResource(R.drawable.round_blue_grey)
                requireView().findViewById<EditText>(
                    ViewIds.otherEditText
                ).visibility = View.VISIBLE
                // A custom role such as "Pharmacist" is copied into the free-text field; an empty
                // role or the literal OTHERS leaves the field's current text.
                if (role.isNotEmpty() && role != "OTHERS") {
                    requireView().findViewById<EditText>(
                        ViewIds.otherEditText
                    ).setText(role)
                }
                "OTHERS"
            }
        }
    }

    /**
     * Display an alert with the message we obtain.
     * @param errorMessage the message we carry from viewModel
     */
    private fun showMessagePopup(errorMessage: String) {
        // Without an attached activity the dialog is null and every later safe call is skipped, so
        // nothing is shown.
        val popup = activity?.let { Dialog(it) }
        popup?.setCanceledOnTouchOutside(true)
        popup?.setContentView(R.layout.dialogue_display_message_pop_up)
        val message = popup?.findViewById<TextView>(R.id.descriptionTextView)
        message?.text = errorMessage
        val okBtn = popup?.findViewById<Button>(R.id.actionOk)
        okBtn?.setOnClickListener { popup?.dismiss() }
        val getSupportBtn = popup?.findViewById<Button>(R.id.getSupportBtn)
        // The support button closes the popup before composing the email through the host
        // activity.
        getSupportBtn?.setOnClickListener {
            popup?.dismiss()
            shareContact()
        }
        popup?.show()
    }
}
