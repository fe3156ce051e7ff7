/*
 * Lets a user request a password reset for an email address. A text watcher enables the send
 * button only for input matching ValidationPatterns.EMAIL_ADDRESS_PATTERN. On click, the address
 * is checked again with Android's Patterns.EMAIL_ADDRESS before the button is swapped for a
 * progress bar and the username is posted. The reply arrives in successResponse or failureResponse
 * under request code 5600033. Either callback restores the button, and a success leaves this
 * screen by popping the back stack.
 */
package com.norvatra.clinics.doctor.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ResponseModel
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import loginbase.LoginBaseFragment
import support.ValidationPatterns

class ResetPasswordFragment : LoginBaseFragment(), CallBack {

    private var emailInput: EditText? = null
    private var sendLinkButton: Button? = null
    private var progressBar: ProgressBar? = null

    override fun createContentView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_reset_password, null, false)
        
        sendLinkButton = view.findViewById(R.id.send_link)
        emailInput = view.findViewById(R.id.et_email)
        progressBar = view.findViewById(R.id.progress_bar)

        setupListeners()

        changeBoldText(getString(R.string.reset_password_title))
        showLightText(getString(R.string.reset_password_sub_title))

        return view
    }

    private fun setupListeners() {
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val email = emailInput?.text?.toString()
                sendLinkButton?.let { button ->
                    if (ValidationPatterns.EMAIL_ADDRESS_PATTERN.matcher(email ?: "").matches()) {
                        button.alpha = 1f
                        button.isEnabled = true
                    } else {
                        button.alpha = 0.2f
                        button.isEnabled = false
                    }
                }
            }
        })

        // When the click check fails, only the field error is shown. The button stays visible
        // because showProgress has not run.
        sendLinkButton?.setOnClickListener {
            val email = emailInput?.text?.toString()
            if (Patterns.EMAIL_ADDRESS.matcher(email ?: "").matches()) {
                showProgress()
                sendResetRequest()
                Utils.hideKeyboard(activity, view)
            } else {
                emailInput?.error = getString(R.string.enter_valid_email)
            }
        }
    }

    /**
     * The non-null assertion relies on the view lookup in createContentView. Callbacks under any
     * other request code are ignored.
     */
    private fun sendResetRequest() {
        val params = RequestParams()
        params.add("username", emailInput!!.text.toString())

        NetworkClient.postMethod(
            context,
            this,
            "forgot-password",
            5600033,
            null,
            ResponseModel::class.java,
            params
        )
    }

    /**
     * The button is only hidden here, not disabled; showSendButton reverses both visibility
     * changes.
     */
    private fun showProgress() {
        sendLinkButton?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
    }

    private fun showSendButton() {
        sendLinkButton?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
    }

    /**
     * A ResponseModel reply pops the screen and shows its message; any other reply type just pops.
     */
    override fun <T> successResponse(response: T, requestCode: Int, statusCode: Int) {
        if (requestCode == 5600033) {
            showSendButton()
            if (response is ResponseModel) {
                onResetSuccess(response)
            } else {
                findNavController().popBackStack()
            }
        }
    }

    override fun failureResponse(jsonResponse: String, requestCode: Int, statusCode: Int) {
        if (requestCode == 5600033) {
            showSendButton()
            // A 429 shows a dialog with the body, or the stock limit message if the body is empty.
            // Every failure leaves the user on this screen with the button back.
            if (statusCode == 429) {
                val msg = if (jsonResponse.isEmpty()) {
                    getString(R.string.text_verification_limit_exceeded)
                } else jsonResponse
                showInfoDialog(msg)
            } else {
                showErrorMessage(Utils.getErrorMessage(jsonResponse))
            }
        }
    }

    /**
     * The snackbar is shown only while a context is available. It attaches to the activity's
     * content view when the activity exists, and otherwise to this fragment's view.
     */
    private fun onResetSuccess(response: ResponseModel) {
        findNavController().popBackStack()
        context?.let {
            val parent = activity?.findViewById<View>(android.R.id.content) ?: view
            Utils.showSnackbarDefault(parent, response.getMessage(), ContextCompat.getColor(it, R.color.colorNormal))
        }
    }

    override fun onPause() {
        // Hides the keyboard before handing the pause to the base class.
        Utils.hideKeyboard(activity, view)
        super.onPause()
    }
}
