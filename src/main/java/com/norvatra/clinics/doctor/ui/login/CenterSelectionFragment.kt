/*
 * Lists the clinics linked to a phone number and lets the user choose one. onCreateView binds
 * views, sends a GET to "users/clinics" with request code 560013, and sets click listeners.
 * Replies come back through successResponse or failureResponse and are routed by request code.
 * 560013 rebuilds the sectioned list. 560008 follows the PUT to "users/clinics/change" for a
 * chosen center with orderId 0. It saves that center as the session user, clears the ECG cache and
 * opens the ECG list. Centers with another orderId open the verification screen instead, and
 * logout clears the session and restarts login.
 */
package com.norvatra.clinics.doctor.ui.login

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
import app.clinic.ui.CenterListAdapter
import app.telvodex.EcgListCache
import app.prefs.SessionPrefs
import app.resources.ViewIds
import dialogs.LogoutOptionsDialog
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.CenterStatus
import com.norvatra.clinics.doctor.bean.ClinicChangeResponse
import com.norvatra.clinics.doctor.bean.Footer
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.ui.register.RegisterClinicActivity
import com.norvatra.clinics.doctor.utils.Utils
import listeners.CenterClickListener
import listeners.LogoutListener

class CenterSelectionFragment:Fragment(),CenterClickListener,CallBack,LogoutListener{
	private var coordinatorLayout: CoordinatorLayout? =null
	private var chooseCenterLayout: LinearLayout? = null
	private var backButton: ImageView? = null
	private var loadingLayout: LinearLayout? = null
	private var centersRecycler: RecyclerView? = null
	private var logoutView: TextView? = null
	/**
	 * Filled from arguments in onCreate. That runs before onCreateView, so requestClinics already
	 * sees these values.
	 */
	private var phoneNumber: String? =null
	private var token: String? =null
	/**
	 * Starts as a request carrier holding only mobile and token. onCenterClick replaces it with
	 * the tapped center, which completeClinicSelection then saves.
	 */
	private var clinicUser: UserBean? =null
	val viewCache: MutableMap<Int, View?> = mutableMapOf()

	fun clearViews() {
		viewCache.clear()
	}
	private fun CenterSelectionFragment.findCachedView(id: Int): View? {
		return viewCache.getOrPut(id) { view?.findViewById(id) }
	}
	private lateinit var centerSelectionAdapter: CenterListAdapter

	/**
	 * The adapter holds this same list by reference. It mixes CenterStatus headers, UserBean rows
	 * and Footer markers, and changes show after notifyDataSetChanged.
	 */
	private val listItems = ArrayList<Any>()

	/**
	 * Each center's address1 is overwritten with the text from Utils.getAddressText before it is
	 * added, so the UserBean itself is changed.
	 */
	private fun addClinicsToList(centers: ArrayList<UserBean>) {
		for (i in 0 until centers.size) {
			centers[i].address1=Utils.getAddressText(centers[i],context)
			listItems.add(centers[i])
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.apply {
			phoneNumber = getString("phoneNumber")
			token = getString("token")
		}

	}
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val view = inflater.inflate(R.layout.fragment_center_selection, container, false)
		// initViews must run first, because requestClinics and bindClickListeners dereference the
		// bound views with !!.
		initViews(view)
		requestClinics()
		bindClickListeners()
		return view

	}
	private fun requestClinics(){
		clinicUser = UserBean()
		// With no phoneNumber argument, the request carries an empty mobile string.
		clinicUser?.mobile = phoneNumber?:""
		clinicUser!!.token = token
		loadingLayout!!.visibility = View.VISIBLE
		NetworkClient.getMethod(
			activity,
			this,
			"users/clinics",
			560013,
			clinicUser,
			VerifyOTPResponse::class.java)
	}

	private fun bindClickListeners() {
		logoutView!!.setOnClickListener{showOptionsDialog()}
		// Handle add Clinic button click
		chooseCenterLayout!!.setOnClickListener{openRegisterClinic()}
		backButton!!.setOnClickListener{closeActivity()}

	}
	private fun showOptionsDialog(){
		LogoutOptionsDialog(activity, this).show()
	}

	private fun openRegisterClinic(){
		val intent = Intent(activity, RegisterClinicActivity::class.java)
		intent.putExtra("phoneNumber",phoneNumber)
		intent.putExtra("token",token)
		startActivity(intent)
	}

	private fun closeActivity(){
		activity?.finish()
	}

	private fun initViews(view: View) {
		coordinatorLayout = view.findViewById(R.id.coordinator_layout_login)
		loadingLayout = view.findViewById(R.id.ll_loading)
		backButton = view.findViewById(R.id.backBtn)
		logoutView = view.findViewById(R.id.logout)
		chooseCenterLayout = view.findViewById(R.id.addNewClinicBtn)


		centersRecycler = view.findViewById(R.id.centers_rv)
		centersRecycler?.layoutManager = LinearLayoutManager(activity)
		centerSelectionAdapter = CenterListAdapter(listItems)
		centersRecycler?.adapter = centerSelectionAdapter
		centerSelectionAdapter.setListener(this)

		// The hosting activity must be a LoginActivity, or this cast throws.
		if ((activity as LoginActivity).isLogoutDisabled()) {
			logoutView!!.visibility = View.GONE
		}
	}
	private fun logout() {
		val prefs = SessionPrefs
		prefs.clearAll()
		val intent = Intent(activity, LoginActivity::class.java)
		// NEW_TASK with CLEAR_TASK drops the current task, so back cannot return to this screen
		// after logout.
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		startActivity(intent)
		activity?.finish()
	}
	override fun onLogout() {
		logout()
	}

	/**
	 * If a user is already saved and its token differs from the new one (a case-sensitive
	 * comparison), isNewClinicRegistered is reset to false. With no saved user, the flag is left
	 * unchanged. The new user is saved before the cache is cleared and the list opens.
	 */
	private fun completeClinicSelection(){
		val prefs = SessionPrefs
		val savedUser = prefs.user
		if (savedUser != null) {
			val prevToken = savedUser.token
			if (!prevToken.equals(clinicUser?.token, ignoreCase = false)) {
				prefs.putBoolean("isNewClinicRegistered",false)
			}
		}
		prefs.setUser(clinicUser!!)
		EcgListCache.executeDelete()
		openEcgList()
	}
	private fun openEcgList(){
		val intent = Intent(activity, EcgListActivity::class.java)
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		// The extras ask EcgListActivity to resume the USB reader and upload pending ECGs.
		intent.putExtra("doResumeUsbReader", true)
		intent.putExtra("doUploadPendingECGs", true)
		startActivity(intent)
	}
	/**
	 * The list is cleared first. If the fragment is detached or centers is null, the adapter is
	 * notified with an empty list.
	 */
	private fun <T> handleClinicsResponse(jsonResponse: T) {
		val verifyOTPResponse = jsonResponse as VerifyOTPResponse
		val active = ArrayList<UserBean>()
		val suspended = ArrayList<UserBean>()
		val unregistered = ArrayList<UserBean>()
		listItems.clear()
		if (activity != null) {
			val centers = verifyOTPResponse.centers
			if (centers != null){
				if (centers.isEmpty()) {
					(findCachedView(ViewIds.noCentersText) as TextView).visibility = View.VISIBLE
				} else {
					(findCachedView(ViewIds.noCentersText) as TextView).visibility = View.GONE
				}
				for (i in 0 until centers.size) {
					// suspended 0 with orderId 0 is active. suspended 0 with orderId 5 is
					// unregistered. suspended 1, or orderId -1, falls through to suspended.
					if (centers[i].suspended==0 && centers[i].orderId==0) {
						active.add(centers[i])
					} else if (centers[i].suspended==0 && centers[i].orderId>=0) {
						unregistered.add(centers[i])
					} else {
						suspended.add(centers[i])
					}
				}
			}
		}
		// Sections always appear in the order active, suspended, unregistered. Each has a header,
		// its rows and a footer, and empty sections are left out.
		if (active.isNotEmpty()) {
			listItems.add(CenterStatus.ACTIVE)
			addClinicsToList(active)
			listItems.add(Footer.INSTANCE)
		}
		if (suspended.isNotEmpty()) {
			listItems.add(CenterStatus.SUSPENDED)
			addClinicsToList(suspended)
			listItems.add(Footer.INSTANCE)
		}
		if (unregistered.isNotEmpty()) {
			listItems.add(CenterStatus.UNREGISTERED)
			addClinicsToList(unregistered)
			listItems.add(Footer.INSTANCE)

		}
		centerSelectionAdapter.notifyDataSetChanged()
	}

	override fun <T> successResponse(jsonResponse: T, requestCode: Int, response: Int) {
		loadingLayout?.visibility = View.GONE
		when (requestCode) {
			// The user is saved and the ECG list started before the billing token is stored. If
			// the response is not a ClinicChangeResponse, the token is skipped silently.
			560008 -> {
				completeClinicSelection()
				try {
					val uploadResponse = jsonResponse as ClinicChangeResponse
					val billingToken = uploadResponse.billingToken
					if (billingToken != null) {
						SessionPrefs.putString(
								"billingToken",
								billingToken
						)
					}
				} catch (ex: Exception) {
				}

			}
			560013 -> handleClinicsResponse(jsonResponse)
		}

	}

	/**
	 * The error snackbar is only shown while an activity is attached. The loading view is hidden
	 * either way.
	 */
	override fun failureResponse(jsonResponse: String, requestCode: Int, response: Int) {
		loadingLayout?.visibility = View.GONE
		activity?.let {
			Utils.showSnackbarDefault(
				coordinatorLayout,
				Utils.extractErrorMessage(jsonResponse),
				ContextCompat.getColor(it, R.color.colorAbnormal)
			)
		}
	}

	override fun onCenterClick(userInfo: UserBean) {
		Utils.hideKeyboard(activity, view)
		// Only orderId 0 switches clinics directly. The tapped center gets the session token and
		// is sent with centerId and doctorId as request params.
		if(userInfo.orderId==0) {
			clinicUser = userInfo
			clinicUser?.token=token
			val params = RequestParams()
			params.add("centerId", clinicUser!!.centerId.toString())
			params.add("doctorId", clinicUser!!.doctorId.toString())
			loadingLayout!!.visibility = View.VISIBLE
			NetworkClient.putMethod(
				activity,
				this,
				"users/clinics/change",
				560008,
				clinicUser,
				ClinicChangeResponse::class.java,
				params
			)
		}else{
			// Any other orderId goes to verification with the token, that orderId and the phone
			// number.
			val bundle = Bundle()
			bundle.putString("token", token)
			bundle.putInt("orderId", userInfo.orderId)
			bundle.putString("phoneNumber", phoneNumber)
			findNavController().navigate(
					R.id.action_centerSelectionFragment_to_clinicVerificationFragment,
					bundle
			)
		}
	}



	override fun onDestroyView() {
		super.onDestroyView()
		clearViews()
	}
}
