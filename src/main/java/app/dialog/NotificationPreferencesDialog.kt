/*
 * Edits a doctor's notification settings. When the view is created it requests the current
 * settings from the doctor's notifications path, fills four spinners from a string-array resource
 * and from options built out of session flags, and on save posts the edited object back as JSON.
 * Spinner listeners write each choice into the shared preferences object or the caseArrival field,
 * which the save handler reads. Both network results come back through successResponse and
 * failureResponse, where the request code decides whether to reveal and select the loaded values,
 * store the case arrival choice or dismiss.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.NotificationPreferences
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import app.prefs.SessionPrefs
import app.resources.ViewIds
import com.google.gson.Gson
import java.util.Locale

/**
 * Loads the doctor's notification settings when the view is created, lets them be edited through
 * four spinners and posts them back. Both requests report through the shared CallBack and are told
 * apart by request code. The id of the view that shows the messages is kept in the arguments; the
 * activity and that view are taken again from the current host whenever the view is created, so a
 * dialog kept across a rotation or recreated by the system uses the live ones.
 */
class NotificationPreferencesDialog() : DialogFragment(), CallBack {
    // The signed-in user, as the profile passes it; a dialog the system recreates reads it again.
    private var user: UserBean? = SessionPrefs.getUser()
    /**
     * Assigned at the start of onViewCreated. Reading it earlier throws, and both network
     * callbacks and the save handler depend on it.
     */
    private lateinit var activityContext: Activity
    /**
     * May be null if the host activity has no view with the stored id. Snackbars are shown on it
     * rather than on the dialog, so they stay visible after dismiss.
     */
    private var toastView: View? = null
    /**
     * Working copy. The load copies three channel fields into it, the spinner listener overwrites
     * them, and the save serializes the whole object.
     */
    private var preferences: NotificationPreferences = NotificationPreferences()
    /**
     * Stays the empty string until the case arrival spinner reports a selection. It goes into
     * preferences only at save time and into SessionPrefs only after a successful save.
     */
    private var caseArrival: String? = ""
    /**
     * Spinner positions index straight into these arrays, both in the listener and in
     * selectSpinnerValue.
     */
    private var notificationOptions: Array<String>? = null
    private var caseArrivalOptions: Array<String>? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * ALL and NONE are always present, and the two flags default to true when unset. With both
     * flags on the options are ALL, NONE, ECG, ECHO. With only the echo flag on they are ALL,
     * NONE, ECHO, so ECHO moves to position 2. That is why stored values are matched by text, not
     * by index.
     */
    private fun buildCaseArrivalOptions(): Array<String> {
        val options = ArrayList<String?>()
        options.add("ALL")
        options.add("NONE")

        if (SessionPrefs.getBooleanDefaultTrue("isSoldaTecEnabled")) {
            options.add("ECG")
        }
        if (SessionPrefs.getBooleanDefaultTrue("isEchoFilterEnabled")) {
            options.add("ECHO")
        }

        return options.toTypedArray<String?>().requireNoNulls()
    }

    enum class NotificationType { CASEARRIVAL, EMAIL, APP, SMS }

    /**
     * Only the view's id is put in the arguments, because a View cannot go into a Bundle.
     * onViewCreated resolves the id against the current activity.
     */
    constructor(activityContext: Activity, user: UserBean?, toastView: View) : this() {
        this.user = user
        arguments = Bundle().apply { putInt("toastViewId", toastView.id) }
    }

    /**
     * Runs from onDestroyView so views from a destroyed hierarchy are never handed out for a new
     * one.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up in the dialog's layout once and caches it by id
    fun findCachedViewById(id: Int): View? {
        // Misses are not cached. A null result while there is no view (before creation or after
        // destruction) is retried on the next call.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_manage_preferences, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Order matters here. activityContext and toastView must be set before any callback or click
     * can use them. setupSpinners must build the adapters that successResponse selects into.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activityContext = requireActivity()
        // A missing key yields 0, and findViewById may then return null.
        toastView = activityContext.findViewById(requireArguments().getInt("toastViewId"))

        // Keeps this instance, with its user and selections, across configuration changes.
        retainInstance = true

        // For doctorId 42 the path is "/doctor/42/notifications"; a null user makes it
        // "/doctor/null/notifications". The result is parsed as NotificationPreferences.
        NetworkClient.getMethod(activityContext, this, "/doctor/" + user?.doctorId + "/notifications", REQUEST_GET_PREFERENCES, user, NotificationPreferences::class.java)

        (findCachedViewById(ViewIds.buttonSave) as Button)
            .setOnClickListener { v: View? ->
                var widget: View? = findCachedViewById(ViewIds.buttonSave) as Button?

                if (widget != null) widget!!.setVisibility(View.INVISIBLE)

                // Swapping the button for a progress bar blocks a second submit. failureResponse
                // swaps them back.
                widget = findCachedViewById(ViewIds.progressSave) as ProgressBar?

                if (widget != null) widget!!.setVisibility(View.VISIBLE)

                val params = RequestParams()

                // The case arrival choice is copied in only now, just before serializing, because
                // the listener keeps it outside preferences.
                preferences.caseArrivalNotification = caseArrival.toString()

                params.add("doctorId", user?.doctorId)
                // The whole object travels as one JSON form field, next to the doctor id.
                params.add("notificationPreferences", Gson().toJson(preferences))

                // Uses the same path as the load. The distinct request code routes the reply to
                // the save branch of the callbacks.
                NetworkClient.postMethod(activityContext, this, "/doctor/" + user?.doctorId + "/notifications", REQUEST_SEND_PREFERENCES, user, Response::class.java, params)
            }

        (findCachedViewById(ViewIds.buttonCancel) as Button)
            .setOnClickListener { v: View? -> dismiss() }

        // With no context, notificationOptions stays null and setupSpinners leaves the three
        // channel spinners without adapters.
        val resources = context?.resources

        notificationOptions = resources?.getStringArray(R.array.notification_preferences)
        caseArrivalOptions = buildCaseArrivalOptions()

        setupSpinners()
    }

    private fun selectSpinnerValue(spinner: AppCompatSpinner, value: String?) {
        if (value == null) return

        // Case arrival values are matched exactly against the built options. The other channels
        // are upper-cased (locale-independently) before matching, so the resource entries have to
        // be upper case. A value that matches nothing leaves the current selection alone.
        if (spinner == findCachedViewById(ViewIds.spinnerCaseArrival) as AppCompatSpinner?) {
            // indexOf gives -1 for a stored value that is no longer offered, for example ECG after
            // its flag was turned off.
            val index = caseArrivalOptions?.indexOf(value) ?: -1
            if (index >= 0) spinner.setSelection(index)
            return
        }

        val normalized = value.uppercase(Locale.ROOT)
        // Only the first three resource entries are compared, so the array needs at least three.
        // If an upper-cased value equals the second entry, position 1 is selected.
        val index = when (normalized) {
            notificationOptions!![0] -> 0
            notificationOptions!![1] -> 1
            notificationOptions!![2] -> 2
            else -> return
        }

        // The spinner reports a changed selection to NotificationSpinnerListener as it would a
        // user's choice. That writes the value back, keeping preferences in step with what is
        // shown.
        spinner.setSelection(index)
    }

    /**
     * Each options array is checked on its own, so the case arrival spinner is set up even when
     * the resource array is missing.
     */
    private fun setupSpinners() {
        if (notificationOptions != null) {
            (findCachedViewById(ViewIds.spinnerApp) as AppCompatSpinner)
                .setAdapter(OptionAdapter(activityContext, R.layout.spinner_item, notificationOptions!!))
            (findCachedViewById(ViewIds.spinnerSms) as AppCompatSpinner)
                .setAdapter(OptionAdapter(activityContext, R.layout.spinner_item, notificationOptions!!))
            (findCachedViewById(ViewIds.spinnerEmail) as AppCompatSpinner)
                .setAdapter(OptionAdapter(activityContext, R.layout.spinner_item, notificationOptions!!))
            // One listener per spinner, each tagged with the field it writes.
            bindSpinnerListener(findCachedViewById(ViewIds.spinnerApp) as AppCompatSpinner, NotificationType.APP)
            bindSpinnerListener(findCachedViewById(ViewIds.spinnerSms) as AppCompatSpinner, NotificationType.SMS)
            bindSpinnerListener(findCachedViewById(ViewIds.spinnerEmail) as AppCompatSpinner, NotificationType.EMAIL)
        }

        if (caseArrivalOptions != null) {
            (findCachedViewById(ViewIds.spinnerCaseArrival) as AppCompatSpinner)
                .setAdapter(OptionAdapter(activityContext,
                    R.layout.spinner_item, caseArrivalOptions!!))
            bindSpinnerListener(findCachedViewById(ViewIds.spinnerCaseArrival) as AppCompatSpinner, NotificationType.CASEARRIVAL)
        }
    }

    private fun bindSpinnerListener(spinner: AppCompatSpinner, type: NotificationType) {
        spinner.setOnItemSelectedListener(NotificationSpinnerListener(type, this))
    }

    /**
     * The constructor gets no text view id, so ArrayAdapter treats the whole spinner_item layout
     * as its TextView. The lookups below therefore need that root to carry
     * ViewIds.textSpinnerItem.
     */
    inner class OptionAdapter(context: Context, resourceId: Int, notificationOptions: Array<String>) : ArrayAdapter<String>(context, resourceId, notificationOptions) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent)

            if (view != null) {
                view.findViewById<TextView>(ViewIds.textSpinnerItem).text = getItem(position)
            }

            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)

            view.findViewById<TextView>(ViewIds.textSpinnerItem).text = getItem(position)

            return view
        }
    }

    /**
     * A nested, not inner, class, so it receives the dialog explicitly. It may still write the
     * dialog's private fields. The position indexes the same array the spinner's adapter was built
     * from.
     */
    private class NotificationSpinnerListener(private val type: NotificationType, private val dialog: NotificationPreferencesDialog) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (type) {
                // The case arrival choice goes to caseArrival, not to preferences, until save.
                NotificationType.CASEARRIVAL -> dialog.caseArrivalOptions?.get(position)?.let { selectedCaseArrival ->
                    dialog.caseArrival = selectedCaseArrival
                }
                else -> {
                    val selectedOption = dialog.notificationOptions?.get(position)
                    selectedOption?.let { option ->
                        when (type) {
                            NotificationType.APP -> dialog.preferences.appNotification = option
                            NotificationType.SMS -> dialog.preferences.smsNotification = option
                            NotificationType.EMAIL -> dialog.preferences.emailNotification = option
                            else -> {
                                // Do nothing for other types
                            }
                        }
                    }
                }
            }
        }

        /**
         * Leaves the previously stored values untouched.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    override fun <T> successResponse(response: T, requestCode: Int, statusCode: Int) {
        when (requestCode) {
            REQUEST_GET_PREFERENCES -> {
                // The loading indicator is hidden and the settings layout is shown only once data
                // has arrived.
                var widget: View? = findCachedViewById(ViewIds.progressLoading) as ProgressBar?

                if (widget != null) widget!!.setVisibility(View.GONE)

                widget = findCachedViewById(ViewIds.layoutPreferences) as LinearLayout?

                if (widget != null) widget!!.setVisibility(View.VISIBLE)
                widget = findCachedViewById(ViewIds.progressLoading) as ProgressBar?

                if (widget != null) widget!!.setVisibility(View.GONE)

                // A response of another type keeps the current values. The case arrival field of
                // the response is not used; that spinner is selected from SessionPrefs below.
                val responseData = response as? NotificationPreferences
                responseData?.let {
                    preferences.appNotification = it.appNotification
                    preferences.smsNotification = it.smsNotification
                    preferences.emailNotification = it.emailNotification
                }

                // These null checks matter if the dialog's view is gone before the response
                // arrives, since the cache lookup then returns null.
                if (findCachedViewById(ViewIds.spinnerApp) as AppCompatSpinner? != null) {
                    val appSpinner = findCachedViewById(ViewIds.spinnerApp) as AppCompatSpinner
                        selectSpinnerValue(appSpinner, preferences.appNotification)
                }

                if (findCachedViewById(ViewIds.spinnerSms) as AppCompatSpinner? != null) {
                    val smsSpinner = findCachedViewById(ViewIds.spinnerSms) as AppCompatSpinner
                        selectSpinnerValue(smsSpinner, preferences.smsNotification)
                }

                if (findCachedViewById(ViewIds.spinnerEmail) as AppCompatSpinner? != null) {
                    val emailSpinner = findCachedViewById(ViewIds.spinnerEmail) as AppCompatSpinner
                        selectSpinnerValue(emailSpinner, preferences.emailNotification)
                }

                if (findCachedViewById(ViewIds.spinnerCaseArrival) as AppCompatSpinner? != null) {
                    val caseArrivalSpinner = findCachedViewById(ViewIds.spinnerCaseArrival) as AppCompatSpinner
                        // SessionPrefs holds the value stored after the last successful save.
                        selectSpinnerValue(caseArrivalSpinner, SessionPrefs.caseArrival)
                }
            }
            REQUEST_SEND_PREFERENCES -> {
                Utils.showSnackbarDefault(toastView, activityContext.getString(R.string.notification_preferences_saved), ContextCompat.getColor(activityContext, R.color.colorNormal))

                // Stored only once the server has accepted the save.
                caseArrival?.let { SessionPrefs.caseArrival = it }

                dismiss()
            }
            else -> {
                // Do nothing for other requestCode values
            }
        }
    }

    /**
     * A failed save keeps the dialog open and restores the save button for a retry. A failed load
     * dismisses the dialog, because there is nothing to edit.
     */
    override fun failureResponse(json: String, requestCode: Int, statusCode: Int) {
        when (requestCode) {
            REQUEST_SEND_PREFERENCES -> {
                // The message shown is taken from the raw error body.
                Utils.showSnackbarDefault(toastView, Utils.extractErrorMessage(json), ContextCompat.getColor(activityContext, R.color.colorAbnormal))

                var widget: View? = findCachedViewById(ViewIds.buttonSave) as Button?

                if (widget != null) widget!!.setVisibility(View.VISIBLE)
                widget = findCachedViewById(ViewIds.progressSave) as ProgressBar?

                if (widget != null) widget!!.setVisibility(View.GONE)
            }
            REQUEST_GET_PREFERENCES -> {
                var widget: View? = findCachedViewById(ViewIds.progressLoading) as ProgressBar?

                if (widget != null) widget!!.setVisibility(View.GONE)
                Utils.showSnackbarDefault(toastView, Utils.extractErrorMessage(json), ContextCompat.getColor(activityContext, R.color.colorAbnormal))

                dismiss()
            }
            else -> {
                // Do nothing for other requestCode values
            }
        }
    }

    /**
     * The two codes only have to differ from each other and from any other code delivered to this
     * CallBack.
     */
    companion object {
        private const val REQUEST_SEND_PREFERENCES = 560015
        private const val REQUEST_GET_PREFERENCES = 560014
    }
}
