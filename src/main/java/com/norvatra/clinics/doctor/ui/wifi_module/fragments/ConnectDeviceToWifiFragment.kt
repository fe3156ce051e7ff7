/*
 * Collects Wi-Fi credentials for a device and sends them to it as a ManualWifiData request. The
 * SSID comes from the arguments or, when that is empty, from an input field. Each text change runs
 * validateFields, which stores the values and enables or dims the submit button. Submitting shows
 * a loader and starts MyOkHttpBgCall. On success the fragment shows a confirmation and navigates
 * to verification after a delay; on failure it shows a toast and hides the loader.
 */
package com.norvatra.clinics.doctor.ui.wifi_module.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ManualWifiData
import com.norvatra.clinics.doctor.network.FormDataCallBack
import com.norvatra.clinics.doctor.network.MyOkHttpBgCall
import com.norvatra.clinics.doctor.utils.Utils

class   ConnectDeviceToWifiFragment : Fragment(), TextWatcher, FormDataCallBack {

    // variables
    private var wifiSsid: String? = null
    private var wifiPassword: String? = null
    /**
     * True only when no SSID came in the arguments, which makes validateFields read and require
     * the SSID field.
     */
    private var ssidEditable = false
    private var handler: Handler? = null
    private var deviceId: String? = null

    // ////////////////////////VIEW /////////////////// //

    // //////////////// VIEW INITIALIZATION ////////////////// //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            wifiSsid = args.getString("ssid")
            deviceId = args.getString("device_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_connect_device_to_wifi, container, false)
    }

    override fun onDestroy() {
        // Drops the delayed navigation posted by scheduleVerification so it cannot run after the
        // fragment is destroyed.
        handler?.removeCallbacksAndMessages(null);

        super.onDestroy()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For example, an ssid argument of Home sets the header to the text_enter_password_for
        // string, then a space and "Home" in quotes, and hides the SSID input.
        if(wifiSsid.isNullOrEmpty()
        ){
            requireView().findViewById<LinearLayout>(R.id.layout_input_ssid).visibility = View.VISIBLE
            ssidEditable = true
        }else{
            val header = getString(R.string.text_enter_password_for ) +
                    " \"" + wifiSsid + "\""

            requireView().findViewById<TextView>(R.id.textview_enter_password_header).text = header
            requireView().findViewById<LinearLayout>(R.id.layout_input_ssid).visibility = View.GONE
        }
        // Both fields share one watcher, so any edit revalidates the SSID and the password
        // together.
        requireView().findViewById<EditText>(R.id.edittext_wifi_ssid).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.edittext_wifi_password).addTextChangedListener(this)
        requireView().findViewById<TextView>(R.id.textview_submit).setOnClickListener {
            onSubmitClicked(it)
        }
        requireView().findViewById<ImageView>(R.id.imageview_back).setOnClickListener {
            onBackClicked(it)
        }
    }
    // /////////////////////////////VIEW RELATED END ///////////////////////


    // ///////// ON CLICKS ////////////// //////////////
    private fun onSubmitClicked(view: View) {
        submitCredentials()
    }

    /**
     * Uses only the values validateFields last stored, so a submit before any text change finds
     * wifiPassword null and returns silently. An empty SSID or password also stops here, before
     * the loader is shown.
     */
    private fun submitCredentials() {
        Utils.hideKeyboard(activity, view)
        val ssid = wifiSsid
        val password = wifiPassword
        if (ssid.isNullOrEmpty()) {
            return
        }
        if (password.isNullOrEmpty()) {
            return
        }

        requireView().findViewById<ConstraintLayout>(R.id.layout_customloader).visibility = View.VISIBLE
        if(deviceId != null){
            // For example, device id D1 gives the text_connecting string, then "D1" in quotes and
            // a space, then the to_your_wifi string.
            val str = getString(R.string.text_connecting) + "\"" + deviceId +"\" " + getString(R.string.to_your_wifi)
            requireView().findViewById<TextView>(R.id.textview_connecting_to_text).text = str

        }

        // The target is the clinic.device.url system property, or a built-in default, with add
        // appended directly. So a base ending in a slash gives base/add, while a base without one
        // is joined with no separator.
        val mRequestObject = ManualWifiData(System.getProperty("clinic.device.url", "http://10.42.0.1/") + "add",
            ssid, password)

        val callBackTask = MyOkHttpBgCall(mRequestObject, this)
        // This fragment is passed as the FormDataCallBack; its success and failure overrides below
        // handle the reply.
        callBackTask.execute()
    }

    private fun onBackClicked(view: View) {
        this.findNavController().popBackStack()
    }

    private fun scheduleVerification() {
        // Posts to the main looper so the navigation runs on the UI thread 1.5 seconds later,
        // keeping the success layout visible for that time.
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed({
            // here we specified the current fragment and next fragment to navigate
            navigateToVerification()
        }, 1500L)

    }

    private fun navigateToVerification() {
        this.findNavController().navigate(R.id.action_connectDeviceToWifiFragment_to_verifyConnectionFragment)

    }

    private fun showConnectionFailure() {
        Utils.showToast(getString(R.string.error_something_went_wrong))
        requireView().findViewById<ConstraintLayout>(R.id.layout_customloader).visibility = View.GONE
    }

    // //////////////// VALIDATOR FUNCTIONS/////////////////////
    private fun validateFields(): Boolean {

        // Returns false at the first empty field and marks that field with an error hint;
        // whitespace-only input counts as empty after trimming. When it returns true, it has
        // stored the trimmed SSID (when editable) and the password in the fields that
        // submitCredentials reads.
        if(ssidEditable){
            val ssidEditText = requireView().findViewById<EditText>(R.id.edittext_wifi_ssid)
            ssidEditText.error = null
            val ssid = ssidEditText.text.toString().trim()
            if (ssid.isEmpty()) {
                ssidEditText.error = getString(R.string.hint_wifi_ssid)
                return false
            }
            wifiSsid = ssid
        }
        val passwordEditText = requireView().findViewById<EditText>(R.id.edittext_wifi_password)
        wifiPassword = passwordEditText.text.toString().trim()
        passwordEditText.error = null
        if (wifiPassword!!.isEmpty()) {
            passwordEditText.error = getString(R.string.hint_wifi_password)
            return false
        }
        return true
    }

    // ///////// ON CLICKS END ///////// //////////////


    // ///////// TEXTWATCHER METHODS ///////////// //////////////
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        if (validateFields()) {
            // alpha 1 means fully visible, 0.2 alpha means highlighting disabled

            requireView().findViewById<TextView>(R.id.textview_submit).alpha = 1f
            requireView().findViewById<TextView>(R.id.textview_submit).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.textview_submit).alpha = 0.2f
            requireView().findViewById<TextView>(R.id.textview_submit).isEnabled = false
        }
    }

    override fun success(sucessStr: String) {
        // Returns when the view is gone, since each step below uses requireView, which throws when
        // there is no view.
        if (view == null) return
        requireView().findViewById<ConstraintLayout>(R.id.layout_customloader).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layout_connection_success).visibility = View.VISIBLE
        if (deviceId != null) {
            val str = deviceId + " " + getString(R.string.text_device_connected_to_ssid)
            requireView().findViewById<TextView>(R.id.textview_device_connected).text = str
        }
        scheduleVerification()
    }

    override fun failure() {
        if (view == null) return
        showConnectionFailure()
    }
}
