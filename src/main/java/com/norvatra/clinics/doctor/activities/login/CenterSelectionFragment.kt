/*
 * Shows the clinics (centers) tied to a phone number and token passed in as arguments, and lets
 * the user pick one to work in. When the view is built, bindViews wires the list adapter and
 * starts a GET of users/clinics; successResponse routes the reply to showCenters, which groups
 * centers into active, suspended and unregistered sections in the shared items list. Picking a
 * center with no order sends a PUT to switch clinic, whose success saves the user and opens the
 * ECG list on a fresh task; picking one with an order goes to clinic verification instead. Both
 * requests share the loading overlay and the failureResponse snackbar.
 */
package com.norvatra.clinics.doctor.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.activities.register.RegisterClinicActivity
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.Footer
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils

import app.resources.ViewIds
import h6.CenterSelectionAdapter
import j6.ActivityCloseListener
import j6.CenterSelectionListener
import n6.LogoutDialog
import r7.SessionHelper
import t6.PreferenceStore
import u6.AppNavigator

class CenterSelectionFragment : Fragment(), CenterSelectionListener, CallBack, ActivityCloseListener {
    private var coordinatorLayout: CoordinatorLayout? = null
    private var addClinicButton: LinearLayout? = null
    private var loadingLayout: LinearLayout? = null
    private var centersRecyclerView: RecyclerView? = null
    private var backButton: ImageView? = null
    /**
     * Read from the fragment arguments in onCreate; later code uses phoneNumber with !!, so the
     * arguments must carry it.
     */
    private var phoneNumber: String? = null
    private var token: String? = null
    /**
     * Holds the user sent with each request and later saved as the logged-in user once the clinic
     * switch succeeds.
     */
    private var selectedUser: UserBean? = null
    private var logoutView: TextView? = null
    /**
     * Flat adapter data mixing CenterStatus headers, UserBean rows and Footer markers, rebuilt by
     * showCenters.
     */
    private val items = ArrayList<Any>()
    private lateinit var adapter: CenterSelectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            phoneNumber = it.getString("phoneNumber")
            token = it.getString("token")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_center_selection, container, false)
        bindViews(view)
        bindClickListeners()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindClickListeners() {
        logoutView!!.setOnClickListener { showLogoutDialog(it) }
        addClinicButton!!.setOnClickListener { openRegisterClinic(it) }
        backButton!!.setOnClickListener { closeScreen(it) }
    }

    private fun showLogoutDialog(view: View) {
        val logoutDialog = LogoutDialog(activity, this)
        logoutDialog.show()
    }

    private fun openRegisterClinic(view: View) {
        val intent = Intent(activity, RegisterClinicActivity::class.java)
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("token", token)
        startActivity(intent)
    }


    private fun closeScreen(view: View) {
        activity?.finish()
    }

    private fun bindViews(view: View) {
        coordinatorLayout = view.findViewById(R.id.coordinator_layout_login)
        loadingLayout = view.findViewById(R.id.ll_loading)
        backButton = view.findViewById(R.id.backBtn)
        logoutView = view.findViewById(R.id.logout)
        addClinicButton = view.findViewById(R.id.addNewClinicBtn)
        centersRecyclerView = view.findViewById(R.id.centers_rv)
        centersRecyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = CenterSelectionAdapter(items)
        centersRecyclerView?.adapter = adapter
        adapter.setSelectionListener(this)

        // Requires the host activity to be LoginActivity, or this cast throws.
        val isLogoutDisable = (activity as LoginActivity).isLogoutDisabled()
        if (isLogoutDisable)
            logoutView!!.visibility = View.GONE
        // The center list is fetched each time the view is created, after the adapter exists so
        // the reply can fill it.
        loadCenters()
    }

    private fun loadCenters() {
        // A fresh UserBean carrying only mobile and token is enough for the list request.
        selectedUser = UserBean()
        selectedUser!!.mobile = phoneNumber!!
        selectedUser!!.token = token
        loadingLayout!!.visibility = View.VISIBLE
        NetworkClient.getMethod(activity, this, "users/clinics", 560013,
                selectedUser, VerifyOTPResponse::class.java)
    }

    override fun onSwitchToOtpLogin() {
        navigateToOtpLogin()
    }

    private fun navigateToOtpLogin() {
        PreferenceStore.clear()
        findNavController().navigate(R.id.action_centerSelectionFragment_to_loginUsingOTP)
    }

    private fun saveSelectedClinic() {
        SessionHelper.resetSession()
        val existingUser = PreferenceStore.getUser()
        // Example: a stored user with token "a" and a selected user with token "b" reset
        // isNewClinicRegistered to false; the same token, or no stored user, leaves the flag
        // alone.
        if (existingUser != null && !existingUser.token.equals(selectedUser?.token, ignoreCase = false))
            PreferenceStore.putBoolean("isNewClinicRegistered", false)
        // The selected center replaces the stored user before home navigation and the ECG list
        // start.
        PreferenceStore.saveUser(selectedUser!!)
        AppNavigator.navigateToHome()
        openEcgList()
    }

    private fun openEcgList() {
        val intent = Intent(activity, EcgListActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the login screens from the back stack, so Back from the
        // ECG list does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("doResumeUsbReader", true)
        intent.putExtra("doUploadPendingECGs", true)
        startActivity(intent)

    }


    private fun showCenters(data: VerifyOTPResponse) {
        val activeCenterList = ArrayList<UserBean>()
        val suspendedCenterList = ArrayList<UserBean>()
        val unregisteredCenterList = ArrayList<UserBean>()
        // If the fragment is detached, all three lists stay empty and the list below is cleared to
        // nothing.
        if (activity != null) {
            val centers = data.centers
            centers?.let {
                val isEmpty = centers.isEmpty()
                if (isEmpty)
                    // Only a non-null centers list toggles the empty-state text; a null list
                    // leaves it as it was.
                    requireView().findViewById<TextView>(ViewIds.noCentersText).visibility = View.VISIBLE
                else
                    requireView().findViewById<TextView>(ViewIds.noCentersText).visibility = View.GONE

                // Not suspended without an order is active, not suspended with an order is unregistered
                val size = centers.count()
                // Checked in order: suspended 0 and orderId 0 is active, suspended 0 and orderId
                // above 0 is unregistered, and everything else, including suspended 0 with a
                // negative orderId, lands in suspended.
                for (index in 0 until size) {
                    if (centers[index].suspended == 0 && centers[index].orderId == 0)
                        activeCenterList.add(centers[index])
                    else if (centers[index].suspended == 0 && centers[index].orderId >= 0) {
                        unregisteredCenterList.add(centers[index])
                    } else
                        suspendedCenterList.add(centers[index])
                }
            }
        }

        // Sections always appear as active, suspended, then unregistered, each as a header, its
        // rows and a footer, and an empty group adds nothing.
        items.clear()
        if (activeCenterList.isNotEmpty() && activeCenterList.size > 0) {
            items.add(CenterStatus.ACTIVE)
            addCenterGroup(activeCenterList)
            items.add(Footer)
        }

        if (suspendedCenterList.isNotEmpty() && suspendedCenterList.size > 0) {
            items.add(CenterStatus.SUSPENDED)
            addCenterGroup(suspendedCenterList)
            items.add(Footer)
        }

        if (unregisteredCenterList.isNotEmpty() && unregisteredCenterList.size > 0) {
            items.add(CenterStatus.UNREGISTERED)
            addCenterGroup(unregisteredCenterList)
            items.add(Footer)
        }
        adapter.notifyDataSetChanged()
    }

    private fun addCenterGroup(list: ArrayList<UserBean>) {
        val size = list.size
        for (index in 0 until size) {
            val user = list[index]
            // The formatted address overwrites address1 on the bean itself, so the adapter shows
            // the formatted text.
            user.address1 = Utils.formatAddress(user, context)
            items.add(user)
        }
    }

    override fun onCenterSelected(userBean: UserBean) {
        Utils.hideKeyboard(activity, view)
        // orderId 0 means the center can be switched to directly; any other value carries that
        // orderId into the verification screen.
        if (userBean.orderId == 0) {
            // The tapped bean becomes selectedUser and gets this login's phone and token, so
            // saveSelectedClinic stores it with credentials.
            selectedUser = userBean
            selectedUser!!.mobile = phoneNumber!!
            selectedUser!!.token = token
            val requestParams = RequestParams()
            requestParams.add("centerId", "${userBean.centerId}")
            requestParams.add("doctorId", "${userBean.doctorId}")
            loadingLayout!!.visibility = View.VISIBLE
            // Object has no superclass, so no response type is passed
            NetworkClient.putMethod(activity, this, "users/clinics/change", 560008,
                    selectedUser, Any().javaClass.superclass, requestParams)
        } else {
            val clinicDetailsBundle = Bundle()
            clinicDetailsBundle.putString("token", token)
            clinicDetailsBundle.putInt("orderId", userBean.orderId)
            clinicDetailsBundle.putString("phoneNumber", phoneNumber)
            findNavController().navigate(R.id.action_centerSelectionFragment_to_clinicVerificationFragment, clinicDetailsBundle)
        }
    }

    /**
     * The second argument names which request finished, matching the codes passed to getMethod and
     * putMethod.
     */
    override fun <T> successResponse(data: T, requestCode: Int, responseCode: Int) {
        loadingLayout?.visibility = View.GONE
        when (requestCode) {
            560013 -> showCenters(data as VerifyOTPResponse)
            560008 -> saveSelectedClinic()
        }
    }

    /**
     * Every failure, list or switch, hides the overlay and shows the parsed message only while
     * attached to an activity.
     */
    override fun failureResponse(dialogText: String, responseType: Int, responseCode: Int) {
        loadingLayout?.visibility = View.GONE
        activity?.let {
            val errorText = Utils.getErrorMessage(dialogText)
            Utils.showSnackbar(coordinatorLayout, errorText, ContextCompat.getColor(it, R.color.colorAbnormal))
        }
    }

}
