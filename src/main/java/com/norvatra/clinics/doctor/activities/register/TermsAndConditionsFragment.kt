/*
 * Shows the terms and conditions as HTML during clinic registration, with accept and decline
 * buttons. In onCreate it reads the previous screen's arguments into token, phoneNumber and a
 * RequestParams form. Accept logs an analytics event, shows progress, hides the content and posts
 * the clinic order with this fragment as callback. On success it saves the token and phone in
 * PreferenceStore, then navigates to clinic verification after 1500 ms. On failure it shows a
 * snackbar error, then pops back after 1500 ms. Both delays run on one main-looper handler, which
 * is cleared in onDestroyView.
 */
package com.norvatra.clinics.doctor.activities.register

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import app.resources.ViewIds

import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Order
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils

import app.support.AnalyticsTracker
import preferences.PreferenceStore

class TermsAndConditionsFragment : Fragment(), CallBack {

    /**
     * Filled once in onCreate and reused by every order request, so the form fields come only from
     * the fragment arguments.
     */
    private val requestParams = RequestParams()

    private var token: String? = null
    private var phoneNumber: String? = null

    /**
     * Main-thread handler for the delayed navigations, so they run on the UI thread; its pending
     * callbacks are dropped in onDestroyView.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())

    private fun returnToPrevious() {
        findNavController().popBackStack()
    }

    /**
     * The bundle carries the stored token, the orderId from the response and the phone number. The
     * completion state set by showCompletion stays on screen for 1500 ms before navigating.
     */
    private fun scheduleVerificationNavigation(order: Order) {
        val args = Bundle().apply {
            putString("token", token)
            putString("orderId", order.orderId)
            putString("phoneNumber", phoneNumber)
        }
        handler.postDelayed({ navigateToClinicVerification(args) }, 1500)
    }

    private fun navigateToClinicVerification(arguments: Bundle) {
        findNavController().navigate(R.id.action_termsAndConditionsFragment_to_clinicVerificationFragment, arguments)
    }

    private fun hideProgress() {
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
        view?.findViewById<TextView>(ViewIds.progressText)?.visibility = View.INVISIBLE
    }

    private fun onAcceptClicked(v: View) {
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.terms_and_conditions_accept_event))
        // Progress is shown before the request is sent, so the spinner covers the whole network
        // call.
        showProgress()
        requestClinicOrder()
    }

    private fun onDeclineClicked(v: View) {
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.terms_and_conditions_decline_event))
        findNavController().popBackStack()
    }

    private fun requestClinicOrder() {
        // Hides the terms content while the request runs, leaving only the progress layout turned
        // on by showProgress.
        requireView().findViewById<ConstraintLayout>(ViewIds.contentLayout).visibility = View.INVISIBLE

        val userBean = UserBean()
        userBean.token = token
        // The user bean carries only the token, and the form fields travel in requestParams. The
        // result comes back through successResponse or failureResponse on this fragment.
        NetworkClient.postMethod(context, this, "clinic/order", 560007, userBean, Order::class.java, requestParams)
    }

    private fun showProgress() {
        view?.findViewById<LinearLayout>(ViewIds.progressLayout)?.visibility = View.VISIBLE
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(ViewIds.completeImage)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.progressText)?.text = getString(R.string.register_clinic_progress)
    }

    private fun showCompletion() {
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        view?.findViewById<ImageView>(ViewIds.completeImage)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.progressText)?.text = getString(R.string.register_clinic_complete)
    }

    /**
     * Hides the spinner and text, shows the parsed error in a snackbar tinted with colorAbnormal,
     * then pops back after 1500 ms through the shared handler.
     */
    override fun failureResponse(jsonResponse: String, requestCode: Int, statusCode: Int) {
        hideProgress()
        val layout = view?.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
        val errorMessage = Utils.parseErrorMessage(jsonResponse)
        Utils.showSnackbar(layout, errorMessage, ContextCompat.getColor(context!!, R.color.colorAbnormal))
        handler.postDelayed({ returnToPrevious() }, 1500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, token and phoneNumber stay null and no form fields are added.
        arguments?.let { arg ->
            token = arg.getString("token")
            phoneNumber = arg.getString("phoneNumber")

            requestParams.add("clinicName", arg.getString("clinicName"))
            requestParams.add("address", arg.getString("address"))
            requestParams.add("city", arg.getString("city"))
            requestParams.add("state", arg.getString("state"))
            requestParams.add("firstName", arg.getString("firstName"))
            requestParams.add("lastName", arg.getString("lastName"))
            requestParams.add("email", arg.getString("email"))
            requestParams.add("pincode", arg.getString("pincode"))
            requestParams.add("phoneNumber", arg.getString("phoneNumber"))
            requestParams.add("landmark", arg.getString("landmark"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false)
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback and message on this handler, so no delayed
        // navigation runs after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On API 24 and up, compact mode is used with line-break separators for paragraphs,
        // headings and divs. Older versions use the single-argument overload.
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(resources.getString(R.string.terms_and_conditions), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV)
        } else {
            Html.fromHtml(resources.getString(R.string.terms_and_conditions))
        }

        requireView().findViewById<TextView>(ViewIds.termsText).text = html
        requireView().findViewById<TextView>(ViewIds.acceptButton).setOnClickListener(this::onAcceptClicked)
        requireView().findViewById<TextView>(ViewIds.declineButton).setOnClickListener(this::onDeclineClicked)
    }

    override fun <T : Any?> successResponse(response: T, requestCode: Int, statusCode: Int) {
        // The cast matches Order::class.java, the response type passed in requestClinicOrder.
        val clinicOrder = response as Order

        showCompletion()

        // The token and phone are saved before the delayed navigation is scheduled, so they are
        // stored even if the view is destroyed first.
        PreferenceStore.putString("userToken", token!!)
        PreferenceStore.putString("userPhone", phoneNumber!!)

        scheduleVerificationNavigation(clinicOrder)
    }
}
