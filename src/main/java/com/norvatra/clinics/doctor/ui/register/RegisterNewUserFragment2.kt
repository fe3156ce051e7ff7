/*
 * Second step of registration: it collects address, landmark, city, state and pincode, and carries
 * forward the name, clinic, email, phone number and token from step 1. If UserSession holds a
 * UserBean, its address values fill the fields when the view is created. Every text change
 * revalidates all five fields and turns the Next button on or off. Back saves the current address
 * into a new UserBean in UserSession before popping the back stack, which is how the fields are
 * refilled on return. Next sends the step 1 values and the address to the terms and conditions
 * screen.
 */
package com.norvatra.clinics.doctor.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.support.AnalyticsTracker
import app.support.UserSession
import dialogs.ExitConfirmationDialog
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.utils.Utils
import callbacks.ExitCallback

class RegisterNewUserFragment2 : Fragment(), ExitCallback, TextWatcher {

    private var addressField: EditText? = null

    private var backButton: TextView? = null
    private var nextButton: TextView? = null

    /**
     * clinicName, firstName, lastName, phoneNumber, token and email come from the arguments. The
     * address strings are filled in by validateAddress.
     */
    private var clinicName: String? = null
    private var address: String? = null
    private var city: String? = null
    private var state: String? = null
    private var pincode: String? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var phoneNumber: String? = null
    private var token: String? = null
    private var email: String? = null
    private var landmarkField: EditText? = null
    private var cityField: EditText? = null
    private var stateField: EditText? = null
    private var pincodeField: EditText? = null
    private var landmark: String? = null
    private var closeButton: ImageView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_register_new_user2, container, false)
        bindViews(view)
        setListeners()
        AnalyticsTracker.getInstance().logEvent(getString(R.string.register_2_event))
        // This runs after setListeners, so the setText calls inside it fire afterTextChanged, and
        // the Next button state matches the restored values.
        populateSavedAddress()

        return view

    }

    private fun populateSavedAddress() {
        val userBean = UserSession.obtain().getUserBean()
        if(userBean != null){
            addressField?.setText(userBean.address1)
            landmarkField?.setText(userBean.landmark)
            cityField?.setText(userBean.city)
            stateField?.setText(userBean.state)
            pincodeField?.setText(userBean.pincode)
            // Reading the restored text here also fills the address fields even if no watcher has
            // run yet.
            validateAddress()
        }
    }

    private fun updateNextButtonState() {
        if (validateAddress()) {
            // The views are accessed with !!, which assumes that bindViews has already run on this
            // view.
            nextButton!!.alpha = 1F
            nextButton!!.isEnabled = true
        } else {
            nextButton!!.alpha = 0.2F
            nextButton!!.isEnabled = false
        }
    }

    private fun setListeners() {
        // setListeners must run after bindViews, because these !! dereferences need the bound
        // views.
        nextButton!!.setOnClickListener {
            onNextClicked(it)
        }

        backButton!!.setOnClickListener {
            onBackClicked(it)
        }

        closeButton!!.setOnClickListener {
            onCloseClicked(it)
        }
        addressField?.addTextChangedListener(this)
        landmarkField?.addTextChangedListener(this)
        cityField?.addTextChangedListener(this)
        pincodeField?.addTextChangedListener(this)
        stateField?.addTextChangedListener(this)
    }

    private fun onNextClicked(it: View?) {
        goToTermsAndConditions()
    }

    private fun onBackClicked(it: View?) {
        saveAddressToBean()
        findNavController().popBackStack()
    }

    private fun onCloseClicked(it: View?) {
        activity?.let { ExitConfirmationDialog(it, this).show() }
    }

    private fun bindViews(view: View?) {
        addressField = view?.findViewById(R.id.edittext_address)
        landmarkField = view?.findViewById(R.id.edittext_landmark)
        cityField = view?.findViewById(R.id.edittext_city)
        pincodeField = view?.findViewById(R.id.edittext_pincode)
        stateField = view?.findViewById(R.id.edittext_state)
        nextButton = view?.findViewById(R.id.nextBtn)
        backButton = view?.findViewById(R.id.backBtn)
        closeButton = view?.findViewById(R.id.closeBtn)
        // Next starts disabled until the address validates.
        nextButton!!.isEnabled = false
    }

    // Keeps the entered address so it can be restored when this screen is shown again.
    private fun saveAddressToBean(){
        // A fresh UserBean replaces whatever the session held. Only non-null values are copied, so
        // a field that was never validated keeps the value UserBean() starts with.
        var userBean = UserBean()
        address?.let {userBean.address1 = it}
        city?.let {userBean.city  = it}
        pincode?.let {userBean.pincode = it}
        landmark?.let {userBean.landmark = it}
        state?.let {userBean.state = it}

        UserSession.obtain().setUserBean(userBean)
    }

    private fun goToTermsAndConditions() {
        // The keyboard is hidden before navigating, so it does not stay open over the next screen.
        activity?.let { Utils.hideKeyboard(it, view) }
        val bundle = Bundle()
        bundle.putString("clinicName", clinicName)
        bundle.putString("address", address)
        bundle.putString("city", city)
        bundle.putString("state", state)
        bundle.putString("firstName", firstName)
        // The trim removes the trailing space that step 1 adds when it builds the last name, so
        // "Rao Menon " becomes "Rao Menon".
        bundle.putString("lastName", lastName!!.trim())
        bundle.putString("email", email)
        bundle.putString("pincode", pincode)
        bundle.putString("landmark", landmark)
        bundle.putString("token", token)
        bundle.putString("phoneNumber", phoneNumber)


        findNavController().navigate(
            R.id.action_registerNewUserFragment2_to_termsAndConditionsFragment, bundle
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys match the bundle built in RegisterNewUserFragment1.goToNextStep.
        if (arguments != null) {
            phoneNumber = arguments?.getString("phoneNumber")
            token = arguments?.getString("token")
            firstName = arguments?.getString("firstName")
            lastName = arguments?.getString("lastName")
            clinicName = arguments?.getString("clinicName")
            email = arguments?.getString("email")
        }
    }

    /**
     * Clears all errors, then stores the trimmed text of every field before checking them in
     * order: address, landmark, city, state, pincode. Only the first empty one gets an error. It
     * returns true only when all five are non-empty. Callers rely on the stored strings as well as
     * on the result.
     */
    private fun validateAddress(): Boolean {

        addressField!!.error = null
        landmarkField!!.error = null
        cityField!!.error = null
        pincodeField!!.error = null
        stateField!!.error = null
        address = addressField!!.text?.trim().toString()

        landmark = landmarkField!!.text?.trim().toString()
        state = stateField!!.text?.trim().toString()
        city = cityField!!.text?.trim().toString()
        pincode = pincodeField!!.text?.trim().toString()
        when {

            address.isNullOrEmpty() -> {
                addressField!!.error = resources.getString(R.string.address_required)
            }

            landmark.isNullOrEmpty() -> {
                landmarkField!!.error = resources.getString(R.string.landmark_required)
            }

            city.isNullOrEmpty() -> {
                cityField!!.error = resources.getString(R.string.city_required)
            }

            state.isNullOrEmpty() -> {
                stateField!!.error = getString(R.string.state_required)
            }

            pincode.isNullOrEmpty() -> {
                pincodeField!!.error = resources.getString(R.string.pincode_required)
            }

            else -> {
                return true
            }
        }
        return false

    }

    override fun afterTextChanged(s: Editable?) {
        // Any edit in the five watched fields leads here, so the button always reflects the latest
        // text.
        updateNextButtonState()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * ExitCallback hook; this fragment is the callback given to ExitConfirmationDialog, and
     * finishing the activity ends the registration flow.
     */
    override fun onExit() {
        activity?.finish()
    }
}
