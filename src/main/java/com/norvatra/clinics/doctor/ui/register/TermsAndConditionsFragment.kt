/*
 * Shows the terms text and, when the user accepts, posts a clinic order built from the fragment's
 * navigation arguments. The order request reports back through the CallBack methods. On success
 * the token and phone number are saved to SessionPrefs, and after 1.5 s the fragment navigates to
 * clinic verification with the new order id. On failure it shows the server's error in a snackbar
 * and pops back after the same delay, and declining pops back at once. View lookups go through a
 * cache that fills as views are first used and is emptied when the view is destroyed.
 */
package com.norvatra.clinics.doctor.ui.register

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.AnalyticsTracker
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Order
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils

class TermsAndConditionsFragment : Fragment(), CallBack {

    /**
     * Read from the arguments in onCreate and sent in the order's UserBean; it stays null if no
     * arguments were supplied.
     */
    private var token: String? = null
    private var phoneNumber: String? = null

    /**
     * Filled once in onCreate from the arguments and passed unchanged to the order post.
     */
    private val requestParams = RequestParams()

    // Views looked up by id, cleared in onDestroyView
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Runs only after a successful order, so the completion icon and text stay visible for 1.5 s
     * before the screen changes.
     */
    private fun scheduleCenterActivation(order: Order) {
        val args = Bundle().apply {
            putString("token", token)
            // The order id is stored as an Int for the verification destination.
            putInt("orderId", order.orderId.toInt())
            putString("phoneNumber", phoneNumber)
        }

        // give the user time to read the message
        Handler(Looper.getMainLooper())
            .postDelayed({
                // The delayed post does not navigate directly; it goes through launchWhenResumed,
                // so navigation waits until the fragment is resumed again.
                navigateToCenterActivation(args)
            }, 1500)
    }

    private fun navigateToCenterActivation(args: Bundle) {
        // If the fragment is paused when the delay ends, navigation is suspended until it resumes,
        // and it is dropped if the lifecycle is destroyed first.
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                R.id.action_termsAndConditionsFragment_to_clinicVerificationFragment,
                args
            )
        }
    }

    private fun popBackAfterFailure(){
        lifecycleScope.launchWhenResumed {
            findNavController().popBackStack()
        }
    }

    /**
     * Only the bar and the status text are hidden; the progress layout stays visible and the terms
     * layout stays hidden.
     */
    private fun hideProgress() {
        v<ProgressBar>(ViewIds.registrationProgressBar)?.visibility = View.INVISIBLE
        v<TextView>(ViewIds.registrationStatusText)?.visibility = View.INVISIBLE
    }

    private fun onAcceptClicked(view: View){
        AnalyticsTracker.getInstance()
            .trackEvent(getString(R.string.terms_and_conditions_accept_event))
        // The progress is shown before the request starts, so it is visible while the post is in
        // flight.
        showProgress()
        submitClinicOrder()
    }

    private fun onDeclineClicked(view: View){
        AnalyticsTracker.getInstance()
            .trackEvent(getString(R.string.terms_and_conditions_decline_event))
        lifecycleScope.launchWhenResumed {
            findNavController().popBackStack()
        }
    }

    private fun submitClinicOrder() {
        // The terms are hidden for good at this point; the !! requires the layout to contain this
        // id.
        v<ConstraintLayout>(ViewIds.termsLayout)!!.visibility = View.INVISIBLE

        val bean = UserBean()
        bean.token = token
        // Passes this fragment as the callback, so the result arrives in successResponse or
        // failureResponse with Order as the expected result type.
        NetworkClient.postMethod(context, this, "clinic/order", 560007, bean, Order::class.java, requestParams)
    }

    private fun showProgress() {
        v<LinearLayout>(ViewIds.registrationProgressLayout)?.visibility = View.VISIBLE
        v<ProgressBar>(ViewIds.registrationProgressBar)?.visibility = View.VISIBLE
        v<ImageView>(ViewIds.registrationCompleteImage)?.visibility = View.GONE
        v<TextView>(ViewIds.registrationStatusText)?.text = getString(R.string.register_clinic_progress)
    }

    private fun showRegistrationComplete() {
        v<ProgressBar>(ViewIds.registrationProgressBar)?.visibility = View.GONE
        v<ImageView>(ViewIds.registrationCompleteImage)?.visibility = View.VISIBLE
        v<TextView>(ViewIds.registrationStatusText)?.text = getString(R.string.register_clinic_complete)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> v(id: Int): T? {
        // On a cache miss the lookup goes to the root view; if the view is not created yet or the
        // id is absent, null is returned and nothing is cached, so a later call tries again.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used.
        return view as T
    }

    /**
     ******************
     *      Overrides
     ******************
     */

    override fun failureResponse(jsonResponse: String, responseCode: Int, requestCode: Int) {
        hideProgress()
        // The snackbar is shown only while an activity is attached; its text comes from the JSON
        // error body.
        activity?.let {
            Utils.showSnackbarDefault(v<CoordinatorLayout>(ViewIds.coordinatorLayout), Utils.extractErrorMessage(jsonResponse), ContextCompat.getColor(it, R.color.colorAbnormal))
        }

        // give the user time to read the message
        Handler(Looper.getMainLooper())
            .postDelayed({
                // After the message delay this leaves the screen, using the same resumed-state
                // wait as success navigation.
                popBackAfterFailure()
            }, 1500)
    }

    override fun <T : Any?> successResponse(result: T, responseCode: Int, requestCode: Int) {
        // The cast holds because the request asked for Order::class.java.
        val order = result as Order
        showRegistrationComplete()
        // Each value is saved only when it is non-null, so a missing argument leaves the stored
        // value unchanged.
        token?.let {
            SessionPrefs.putString("userToken", it)
        }
        phoneNumber?.let {
            SessionPrefs.putString("userPhone", it)
        }

        scheduleCenterActivation(order)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field stays null and the request parameters stay empty.
        arguments?.let {
            token = it.getString("token")
            phoneNumber = it.getString("phoneNumber")

            requestParams.add("clinicName", it.getString("clinicName"))
            requestParams.add("address", it.getString("address"))
            requestParams.add("city", it.getString("city"))
            requestParams.add("state", it.getString("state"))
            requestParams.add("firstName", it.getString("firstName"))
            requestParams.add("lastName", it.getString("lastName"))
            requestParams.add("email", it.getString("email"))
            requestParams.add("pincode", it.getString("pincode"))
            // The phone number is both kept in a field for the session and navigation and sent
            // with the order.
            requestParams.add("phoneNumber", it.getString("phoneNumber"))
            requestParams.add("landmark", it.getString("landmark"))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; clearing them makes v look them up
        // again in a recreated view.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The terms are a string resource with HTML markup, rendered in compact mode.
        v<TextView>(ViewIds.termsText)!!.text = Html.fromHtml(resources.getString(R.string.terms_and_conditions), Html.FROM_HTML_MODE_COMPACT)

        // The accept and decline controls are looked up as TextView, and the !! requires both ids
        // in the layout.
        v<TextView>(ViewIds.acceptButton)!!.setOnClickListener {
            onAcceptClicked(it)
        }

        v<TextView>(ViewIds.declineButton)!!.setOnClickListener {
            onDeclineClicked(it)
        }
    }
}
