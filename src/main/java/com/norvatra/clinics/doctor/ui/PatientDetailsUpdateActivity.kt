/*
 * Lets the user edit the patient details of the ECG or echo record held in EcgEchoHolder, then
 * sends them to the server with a PUT request. loadPatientDetails fills the form from that
 * record's patientData. The submit click handler validates the fields and calls submitDetails,
 * which builds RequestParams and stages the local changes in pendingPatientUpdate. successResponse
 * applies those changes, writes the records back to the holder and finishes with RESULT_OK. For
 * order-creation customers, a search request fills a list of orders, the typed patient ID filters
 * that list, and picking an order copies its fields into the form.
 */
package com.norvatra.clinics.doctor.ui

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.clinic.ui.OrdersAdapter
import app.ecg3.SessionAwareActivity
import listeners.OrderListener
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.DateUtil
import app.support.EcgEchoHolder
import app.support.LengthInputFilter
import app.support.TextUtil
import app.support.ThemeApplier

import com.loopj.android.http.RequestParams
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Echo
import com.norvatra.clinics.doctor.bean.FormErrors
import com.norvatra.clinics.doctor.bean.Orders
import com.norvatra.clinics.doctor.bean.PatientData
import com.norvatra.clinics.doctor.bean.Response
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as its own text watcher, network callback, key listener, click listener and order listener,
 * so all of these events reach this one instance and read and write the same fields.
 */
class PatientDetailsUpdateActivity : SessionAwareActivity(), TextWatcher,
    CallBack, View.OnKeyListener, View.OnClickListener, OrderListener {

    /**
     * Gender code sent to the server. It is empty until a gender is loaded or clicked, then "M",
     * "F" or "OTHERS"; setGender and onClick set it, and while it is empty the submit handler
     * refuses to send.
     */
    private var gender = ""
    /**
     * Record the form edits. loadPatientDetails replaces it with the ECG's patientData and then
     * with the echo's, so the echo's wins when both exist; after that it changes only through
     * pendingPatientUpdate.
     */
    private var patientData: PatientData = PatientData()
    /**
     * Holds the last picked date, so the picker opens on today the first time and on the previous
     * choice afterwards.
     */
    private val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
    /**
     * yyyy-MM-dd string of a date picked on this screen. While it is empty, submitDetails builds
     * the birth date from the three displayed date fields instead.
     */
    private var birthDate = ""
    private var echo: Echo? = null
    private var ecg: Ecg? = null
    private val tag = "PatientDetailsUpdateActivity"
    private var ordersAdapter: OrdersAdapter? = null
    /**
     * Full result of the external patient search, null until that search succeeds; filtering reads
     * from it and never changes it.
     */
    private var orders: ArrayList<Orders>? = null
    /**
     * One-shot flag that updateOrdersList reads and clears, so only the first list refresh after a
     * pick is affected.
     */
    private var orderSelected = false
    /**
     * Staged assignment of the submitted values into patientData. successResponse runs and clears
     * it; after a failure it stays, and the next submit replaces it.
     */
    private var pendingPatientUpdate: (() -> Unit)? = null

    /**
     * Runs when a date is confirmed: it stores the date in calendar, keeps an ISO string for
     * submission, recomputes the three age fields against the device date and shows the date. The
     * picker's month is zero-based, so picking March 5, 1990 arrives as (1990, 2, 5), shows month
     * 3, and sets birthDate to "1990-03-05".
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        val format = "yyyy-MM-dd"
        // Locale.US keeps the formatted digits and separators fixed whatever the device's default
        // locale is.
        val sdf = SimpleDateFormat(format, Locale.US)
        birthDate = sdf.format(calendar.time)
        updateAgeFromDate(calendar.time)
        setDobDisplay(year, monthOfYear + 1, dayOfMonth)
    }

    /**
     * Acquisition date of the recording, refreshed each time the picker opens, with the current
     * time used when parsing yields null. updateAgeFromDate does nothing while this is still null.
     */
    private var deviceDateCalendar: Calendar? = null

    /**
     * Listeners are attached before the form is filled, and the submit button is evaluated after,
     * so its state reflects the loaded ID and email.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeApplier.applyTheme(this)
        setContentView(R.layout.activity_patient_details_update)
        initListeners()
        loadPatientDetails()
        updateSubmitButton()
        // The search runs only while the ID field can take focus. loadPatientDetails makes it
        // unfocusable for locked ECGs, and those get no search.
        if (SessionPrefs.getBoolean("isOrderCreationCustomer")) {
            val patientId = findViewById<EditText>(ViewIds.patientId)
            if (patientId != null && patientId.isFocusable && !isFinishing) {
                searchExternalPatient()
            }
        }
    }

    /**
     * A null value leaves the field unchanged; otherwise the trimmed text passes through
     * DateUtil.normalizeNumber before it is shown.
     */
    private fun setAgeYears(ageYears: String?) {
        ageYears?.let {
            findViewById<EditText>(ViewIds.ageYears).setText(DateUtil.normalizeNumber(it.trim()))
        }
    }

    /**
     * Copies a picked order into the form. The literal text "null" is treated as missing so it
     * never appears in a field, and the ID cursor is placed at the end. Gender, date of birth, age
     * and phone are written only when the order has them, so missing ones keep the current form
     * values.
     */
    private fun bindOrder(order: Orders) {
        val patientId = findViewById<EditText>(ViewIds.patientId)
        val orderPatientId = order.patientId
        if (!orderPatientId.isNullOrEmpty() && orderPatientId != "null") {
            patientId.setText(orderPatientId)
            patientId.setSelection(orderPatientId.length)
        } else {
            patientId.setText("")
        }

        val patientName = findViewById<EditText>(ViewIds.patientName)
        val orderPatientName = order.name
        if (!orderPatientName.isNullOrEmpty() && orderPatientName != "null") {
            patientName.setText(orderPatientName)
        } else {
            patientName.setText("")
        }

        order.gender?.let(::setGender)
        order.dob?.let(::setDateOfBirth)
        order.age?.let(::setAgeYears)
        order.phone?.let(::setPhone)
    }

    /**
     * The three parts are taken in year-month-day order once DateUtil.isValidDate accepts the
     * text; for example "1990-03-05" shows day 05, month 03 and year 1990. Null or rejected input
     * leaves the fields alone, and birthDate is not set, so a loaded date is sent only through the
     * field fallback in submitDetails.
     */
    private fun setDateOfBirth(dobStr: String?) {
        if (dobStr != null && DateUtil.isValidDate(dobStr)) {
            val dateArr = dobStr.split("-")
            findViewById<TextView>(ViewIds.dobDate).text = dateArr[2]
            findViewById<TextView>(ViewIds.dobMonth).text = dateArr[1]
            findViewById<TextView>(ViewIds.dobYear).text = dateArr[0]
        }
    }

    /**
     * A null value leaves the contact field unchanged.
     */
    private fun setPhone(dobStr: String?) {
        dobStr?.let {
            findViewById<EditText>(ViewIds.patientContact)?.setText(it)
        }
    }

    /**
     * Reads the records from the shared holder and fills every field from the chosen patientData.
     * The age in years is written twice: raw and trimmed into patientAge, and normalized into
     * ageYears.
     */
    private fun loadPatientDetails() {
        echo = EcgEchoHolder.getInstance().echo
        ecg = EcgEchoHolder.getInstance().ecg
        ecg?.let {
            patientData = it.patientData
        }

        echo?.let {
            patientData = it.patientData
        }

        findViewById<EditText>(ViewIds.patientName).setText(patientData.patientName)
        findViewById<EditText>(ViewIds.patientId).setText(patientData.patientid)
        findViewById<TextView>(ViewIds.patientEmail).text = patientData.patientEmail?.trim()
        findViewById<TextView>(ViewIds.patientContact).text = patientData.patientContact?.trim()
        findViewById<TextView>(ViewIds.patientAge).text = patientData.age?.trim()
        findViewById<TextView>(ViewIds.ageYears).text = DateUtil.normalizeNumber(patientData.age?.trim())
        findViewById<TextView>(ViewIds.ageMonths).text = DateUtil.normalizeNumber(patientData.ageMonths?.trim())
        findViewById<TextView>(ViewIds.ageDays).text = DateUtil.normalizeNumber(patientData.ageDays?.trim())
        setDateOfBirth(patientData.birthdate?.trim())
        patientData.sex?.let(::setGender)

        // Locks the ID, age, date and gender controls only for an ECG that is neither pending
        // upload nor a digitization case, or that already carries a status. Echo-only records stay
        // editable.
        if (ecg!= null && canEditDetails()) {
            disableEditing()
        }
    }

    /**
     * shouldScrollToTop is compared with true, so passing false or null skips the scroll back to
     * the first item. The focus handler relies on this to leave the list where it is.
     */
    private fun toggleOrdersList(visible: Boolean, shouldScrollToTop: Boolean? = true) {
        findViewById<RecyclerView>(ViewIds.ordersList)?.apply {
            this.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        if(shouldScrollToTop == true)
        findViewById<RecyclerView>(ViewIds.ordersList)?.smoothScrollToPosition(0)
    }

    /**
     * Builds the PUT parameters from values the click handler has already checked, stages the
     * matching local update, and sends the request.
     */
    private fun submitDetails(
        patientName: String,
        patientId: String,
        patientEmail: String,
        patientContact: String,
        age: Int?,
        ageMonth: Int?,
        ageDays: Int?
    ) {
        // patientData changes only after the server accepts the request, then it reaches the holder.
        val sex = gender
        // The birth date that is actually sent: the picked date, or the date assembled below from
        // the fields, or null when neither exists. It is captured together with sex so the staged
        // update uses the values sent, not later edits.
        var sentBirthDate: String? = birthDate.ifEmpty { null }
        val params =  RequestParams()
        params.add("patientName", patientName)
        params.add("patientId", patientId)
        params.put("patientAge", age)
        // handle dob param
        if(birthDate.isNotEmpty())
            params.add("patientBirthDate", birthDate)
        else {
            // Without a picked date, the three displayed fields are joined as year-month-day
            // without padding, so 1990, 3 and 5 give "1990-3-5". If any field is empty, no birth
            // date is sent.
            if(findViewById<TextView>(ViewIds.dobDate).text.isNotEmpty() && findViewById<TextView>(ViewIds.dobMonth).text.isNotEmpty() && findViewById<TextView>(ViewIds.dobYear).text.isNotEmpty()) {
                val dobDate = findViewById<TextView>(ViewIds.dobYear).text.toString() + "-" + findViewById<TextView>(ViewIds.dobMonth).text.toString() + "-" + findViewById<TextView>(ViewIds.dobDate).text.toString()
                params.add("patientBirthDate", dobDate)
                sentBirthDate = dobDate
            }
        }
        params.put("patientAgeMonths", ageMonth)
        params.put("patientAgeDays", ageDays)
        // Email, contact and gender are sent only when non-empty, while name and ID are always
        // added.
        if(patientEmail.isNotEmpty())
            params.add("patientEmail", patientEmail)
        if(patientContact.isNotEmpty())
            params.add("patientContact", patientContact)
        if(gender.isNotEmpty())
            params.add("patientGender", gender)
        // Name, ID, contact and email are overwritten even when empty, but the stored birthdate
        // keeps its old value when no date was sent.
        pendingPatientUpdate = {
            patientData.age = age?.toString()
            patientData.ageMonths = ageMonth?.toString()
            patientData.ageDays = ageDays?.toString()
            sentBirthDate?.let { patientData.birthdate = it }
            patientData.patientName = patientName
            patientData.patientContact = patientContact
            patientData.patientEmail = patientEmail
            patientData.sex = sex
            patientData.patientid = patientId
        }
        putPatientDetails(params)
    }

    /**
     * Replaces the adapter's contents, and null just empties it. Before initListeners has created
     * the adapter, only the visibility toggle below has any effect.
     */
    private fun updateOrdersList(newOrders: List<Orders>?) {
        ordersAdapter?.let {
            it.clearOrders()
            if (newOrders != null) {
                it.appendOrders(newOrders)
            }
        }
        // The list stays hidden right after an order has been picked from it
        val wasOrderSelected = orderSelected
        orderSelected = false
        toggleOrdersList(!wasOrderSelected)
    }

    /**
     * The month arrives already one-based from the date listener, and all three values are shown
     * without zero padding.
     */
    private fun setDobDisplay(year: Int, month: Int, day: Int) {
        findViewById<TextView>(ViewIds.dobYear).text = year.toString().trim()
        findViewById<TextView>(ViewIds.dobMonth).text = month.toString().trim()
        findViewById<TextView>(ViewIds.dobDate).text = day.toString().trim()
    }

    /**
     * Decides only whether the submit button is enabled; the click handler runs its own, stricter
     * checks. The ID must pass TextUtil.isSafeAscii only while the ECG or echo is pending upload,
     * otherwise any non-blank ID passes. The name passes when it is empty or passes
     * TextUtil.isSafeText, and the email may be empty. For example, a pending ECG whose ID fails
     * isSafeAscii disables the button, while the same ID on a record that is not pending does not.
     */
    private fun isFormValid(): Boolean {
        val patientId = findViewById<EditText>(ViewIds.patientId).text.toString().trim()
        val email = findViewById<EditText>(ViewIds.patientEmail).text.toString().trim()
        val ecgPending = ecg?.pendingUpload == 1
        val echoPending = echo?.pendingUpload == 1

        val hasPatientId = if (ecgPending || echoPending) {
            val patientIdText = findViewById<EditText>(ViewIds.patientId).text
            patientIdText.isNotEmpty() && TextUtil.isSafeAscii(patientIdText.toString().trim())
        } else {
            patientId.isNotEmpty()
        }
        val hasValidName = findViewById<EditText>(ViewIds.patientName).text.let { nameText ->
            nameText.isEmpty() || TextUtil.isSafeText(nameText.toString().trim())
        }
        val emailValid = email.isEmpty() || Utils.isValidEmail(email)

        return hasPatientId && hasValidName && emailValid
    }

    /**
     * An invalid form shows the button at 20% opacity and disables it, so its click handler cannot
     * run.
     */
    private fun updateSubmitButton() {
        val isValid = isFormValid()
        val button = findViewById<TextView>(ViewIds.submitButton)
        button.alpha = if (isValid) 1.0f else 0.2f
        button.isEnabled = isValid
    }

    // Age is counted up to the device acquisition date, a month taken as 31 days
    private fun updateAgeFromDate(birthDate: java.util.Date) {
        // Without a device date, the age fields are left untouched.
        val birth = Calendar.getInstance()
        birth.timeInMillis = birthDate.time
        val deviceDate = deviceDateCalendar ?: return

        // Raw field differences are adjusted by borrowing. For example, a year difference of 34, a
        // month difference of -1 and a day difference of -5 become 33 years and 11 months after
        // the month borrow, then 10 months and 26 days after the day borrow.
        var years = deviceDate.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        var months = deviceDate.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        var days = deviceDate.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH)

        if (months < 0) {
            years--
            months += 12
        }
        if (days < 0) {
            months--
            days += 31
            // Reached when the months were exactly zero before the day borrow, for example the
            // same month with an earlier day of the month: months drops to -1, so a year is
            // borrowed and months becomes 11.
            if (months < 0) {
                years--
                months = 11
            }
        }

        findViewById<EditText>(ViewIds.ageYears).setText(years.toString())
        findViewById<EditText>(ViewIds.ageMonths).setText(months.toString())
        findViewById<EditText>(ViewIds.ageDays).setText(days.toString())
    }

    /**
     * Registered on the email, patientAge and contact fields, so every edit in them re-evaluates
     * the submit button.
     */
    override fun afterTextChanged(editable: Editable?) {
        updateSubmitButton()
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        Log.d(tag, "NO CHANGES")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Log.d(tag, "NO CHANGES")
    }

    /**
     * Both requests arrive here and are told apart by apiCode. 5600030 is the code
     * searchExternalPatient passes, so that response fills the order list; every other code is
     * taken as the save sent by putPatientDetails.
     */
    override fun <T : Any?> successResponse(response: T?, apiCode: Int, statusCode: Int) {
        findViewById<RelativeLayout>(ViewIds.progressLayout).visibility = View.GONE
        if (apiCode == 5600030) {
            // Entries that are not Orders are dropped, and a response that is not a list gives an
            // empty one. The list is filled but not shown; it appears when the ID field is clicked
            // or focused.
            val list = response as? List<*>
            val newOrders = arrayListOf<Orders>()
            list?.forEach {
                if (it is Orders) newOrders.add(it)
            }
            orders = newOrders
            ordersAdapter?.run {
                clearOrders()
                appendOrders(newOrders)
            }
        } else {
            // The staged values are copied into patientData first. The same object is then
            // assigned to both records, and both are written back to the holder before RESULT_OK
            // is set, so the holder has the saved details by the time the screen closes.
            pendingPatientUpdate?.invoke()
            pendingPatientUpdate = null
            echo?.run { this.patientData = this@PatientDetailsUpdateActivity.patientData }
            ecg?.run { this.patientData = this@PatientDetailsUpdateActivity.patientData }
            EcgEchoHolder.getInstance().echo = this.echo
            EcgEchoHolder.getInstance().ecg = this.ecg
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * Makes the ID, age and date fields unfocusable and disables the gender buttons. onClick
     * checks isFocusable on these views to decide whether to open the picker or show the
     * edit-disabled message.
     */
    private fun disableEditing() {
        findViewById<EditText>(ViewIds.patientId).isFocusable = false
        findViewById<EditText>(ViewIds.ageYears)?.isFocusable = false
        findViewById<EditText>(ViewIds.ageMonths)?.isFocusable = false
        findViewById<EditText>(ViewIds.ageDays)?.isFocusable = false
        findViewById<TextView>(ViewIds.dobYear)?.isFocusable = false
        findViewById<TextView>(ViewIds.dobMonth)?.isFocusable = false
        findViewById<TextView>(ViewIds.dobDate)?.isFocusable = false
        findViewById<TextView>(ViewIds.genderMale)?.isEnabled = false
        findViewById<TextView>(ViewIds.genderFemale)?.isEnabled = false
        findViewById<TextView>(ViewIds.genderOthers)?.isEnabled = false
    }

    /**
     * Hides the progress overlay and shows the server's error message. pendingPatientUpdate is not
     * run, so patientData is unchanged and the screen stays open for another attempt.
     */
    override fun failureResponse(jsonResponse: String, apiCode: Int, statusCode: Int) {
        findViewById<RelativeLayout>(ViewIds.progressLayout).visibility = View.GONE
        Utils.showSnackbarDefault(
        findViewById<CoordinatorLayout>(ViewIds.rootLayout), Utils.extractErrorMessage(
            jsonResponse
        ),
        ContextCompat.getColor(this, R.color.colorAbnormal)) }

    /**
     * Attached to the three age fields. Any key event with the delete code, on press or on
     * release, empties the displayed date-of-birth fields; birthDate itself is not cleared.
     * Returning false lets the field still handle the key.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_DEL) {
            findViewById<TextView>(ViewIds.dobMonth).text = ""
            findViewById<TextView>(ViewIds.dobYear).text = ""
            findViewById<TextView>(ViewIds.dobDate).text = ""
        }
        return false
    }

    /**
     * Runs on the IO coroutine started by PatientIdWatcher. Non-empty text filters the full list,
     * empty text restores it, and null does nothing; in both active cases the adapter is updated
     * on the main thread.
     */
    private suspend fun filterOrdersList(s: String?) {
        s?.let {
            if (it.isNotEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    val filteredOrders = filterOrders(it)
                    withContext(Dispatchers.Main) { updateOrdersList(filteredOrders) }
                }
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) { updateOrdersList(orders) }
                }
            }
        }
    }

    /**
     * The flag is set before bindOrder writes the new ID, so the list refresh that this write can
     * trigger keeps the list hidden.
     */
    override fun onOrderSelected(order: Orders) {
        orderSelected = true
        bindOrder(order)
    }

    /**
     * A null Date gives a Calendar at the current time instead of null.
     */
    private fun Date?.toCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        this?.let {
            calendar.time = it
        }
        return calendar
    }

    /**
     * Matches the whole ID and ignores case; it is not a prefix search, so "ab1" matches "AB1" but
     * not "AB12". Orders without an ID never match, and the result is null when no search result
     * has arrived.
     */
    private fun filterOrders(patientId: String): List<Orders>? {
        return orders?.filter { it.patientId?.equals(patientId, ignoreCase = true) ?: false }
    }

    /**
     * GET request for the current center's orders. The result comes back through successResponse
     * under code 5600030 and is parsed as Orders.
     */
    private fun searchExternalPatient() {
        NetworkClient.getMethod(
            application, this,
            "clinic/searchExternalPatientId?centerId=" + (SessionPrefs.user?.centerId),
            5600030, SessionPrefs.user, Orders::class.java
        )
    }

    /**
     * Wires every control on the screen. It runs once from onCreate, before the form is filled.
     */
    private fun initListeners() {
        findViewById<ImageView>(ViewIds.backButton)
            .setOnClickListener { finish() }

        findViewById<TextView>(ViewIds.submitButton)
            .setOnClickListener {
                // Name, ID and email pass through TextUtil.trimCollapse, while contact is only
                // trimmed. Age fields that are blank or not numbers become null.
                val patientName = TextUtil.trimCollapse(findViewById<EditText>(ViewIds.patientName).text.toString())
                val patientId = TextUtil.trimCollapse(findViewById<EditText>(ViewIds.patientId).text.toString())
                val patientEmail = TextUtil.trimCollapse(findViewById<EditText>(ViewIds.patientEmail).text.toString())
                val patientContact = findViewById<EditText>(ViewIds.patientContact).text.toString().trim()
                val age = findViewById<EditText>(ViewIds.ageYears).text.toString().trim().toIntOrNull()
                val months = findViewById<EditText>(ViewIds.ageMonths).text.toString().trim().toIntOrNull()
                val days = findViewById<EditText>(ViewIds.ageDays).text.toString().trim().toIntOrNull()

                // Checks run in order, and the first one that fails picks the warning: an empty
                // ID; an ID failing isSafeAscii on a resting ECG pending upload; a name failing
                // isSafeText on a resting ECG; all ages blank; no age above zero; no gender. For
                // example, ages 0, 0 and blank pass the blank check but fail the above-zero check.
                val errorResId = when {
                    patientId.isEmpty() ->
                        R.string.text_error_patient_id_cannot_be_empty

                    patientId.isNotEmpty() && !TextUtil.isSafeAscii(patientId) && isRestingEcg() &&
                            (ecg?.pendingUpload == 1) ->
                        R.string.text_error_invalid_patient_id
                    else ->
                        if (patientName.isNotEmpty() && !TextUtil.isSafeText(patientName) && isRestingEcg())
                            R.string.text_error_invalid_patient_name

                        else if (age == null && months == null && days == null)
                            R.string.text_error_patient_age_cannot_be_empty

                        else if (!(age != null && age > 0) &&
                            !(months != null && months > 0) &&
                            !(days != null && days > 0)
                        ) R.string.text_error_patient_age_invalid

                        else if (gender.isEmpty())
                            R.string.text_error_patient_gender_cannot_be_empty
                        else {
                            // Returning here skips the warning snackbar below, which only shows
                            // when a check failed.
                            submitDetails(
                                patientName,
                                patientId,
                                patientEmail,
                                patientContact,
                                age,
                                months,
                                days
                            )
                            return@setOnClickListener
                        }
                }
                Utils.showSnackbar(
                    findViewById<CoordinatorLayout>(ViewIds.rootLayout),
                    getString(errorResId),
                    ContextCompat.getColor(this@PatientDetailsUpdateActivity, R.color.colorWarning)
                )
            }

        findViewById<TextView>(ViewIds.genderMale).setOnClickListener(this)
        findViewById<TextView>(ViewIds.genderFemale).setOnClickListener(this)
        findViewById<TextView>(ViewIds.genderOthers).setOnClickListener(this)
        // The age fields get click handling only so onClick can show the edit-disabled message
        // when they are locked.
        findViewById<EditText>(ViewIds.ageDays).setOnClickListener(this)
        findViewById<EditText>(ViewIds.ageMonths).setOnClickListener(this)
        findViewById<EditText>(ViewIds.ageYears).setOnClickListener(this)

        // Only these three fields feed afterTextChanged; the name and ID fields have their own
        // watchers.
        findViewById<EditText>(ViewIds.patientEmail).addTextChangedListener(this)
        findViewById<EditText>(ViewIds.patientAge).addTextChangedListener(this)
        findViewById<EditText>(ViewIds.patientContact).addTextChangedListener(this)
        findViewById<EditText>(ViewIds.ageDays).setOnKeyListener(this)
        findViewById<EditText>(ViewIds.ageMonths).setOnKeyListener(this)
        findViewById<EditText>(ViewIds.ageYears).setOnKeyListener(this)

        findViewById<TextView>(ViewIds.dobYear).setOnClickListener(this)
        findViewById<TextView>(ViewIds.dobMonth).setOnClickListener(this)
        findViewById<TextView>(ViewIds.dobDate).setOnClickListener(this)

        findViewById<EditText>(ViewIds.ageMonths).filters = arrayOf(
            LengthInputFilter(0, 11)
        )
        findViewById<EditText>(ViewIds.ageDays).filters = arrayOf(
            LengthInputFilter(0, 31)
        )

        findViewById<EditText>(ViewIds.patientId).run {

            // A click on the ID field warns when the field is locked, but still shows the order
            // list, loading the full search result if the adapter is empty.
            this.setOnClickListener {
                if (!this.isFocusable && !isFinishing) {
                    Utils.showSnackbar(
                        this@PatientDetailsUpdateActivity.findViewById<CoordinatorLayout>(ViewIds.rootLayout),
                        getString(R.string.edit_disabled_text),
                        ContextCompat.getColor(this@PatientDetailsUpdateActivity, R.color.colorWarning)
                    )
                }
                showOrdersIfEmpty()
                toggleOrdersList(true)
            }

            // Gaining focus shows the list without scrolling, and losing focus hides it.
            this.setOnFocusChangeListener { _, b ->
                if (b) {
                    showOrdersIfEmpty()
                    toggleOrdersList(true, shouldScrollToTop = false)
                } else {
                    toggleOrdersList(false)
                }
            }

            // This watcher acts only while the field has focus, so text set by loadPatientDetails
            // or bindOrder without focus triggers no filtering.
            this.addTextChangedListener(
                PatientIdWatcher(
                    this,
                    this@PatientDetailsUpdateActivity
                )
            )
        }

        // The name error text and the errored background appear as soon as the text fails
        // TextUtil.isSafeText; empty text counts as valid and clears them.
        findViewById<EditText>(ViewIds.patientName).let { r ->
            r.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    Log.d(tag, "NO CHANGES")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s?.isEmpty() == true || TextUtil.isSafeText(s.toString())) {
                        findViewById<TextView>(ViewIds.patientNameError).text = ""
                        r.background = ContextCompat.getDrawable(this@PatientDetailsUpdateActivity, R.drawable.edit_text_selection_2)
                    } else {
                        findViewById<TextView>(ViewIds.patientNameError).text = FormErrors.ALLOWED_CHARACTER_PATIENT_NAME.errorMessage
                        r.background = ContextCompat.getDrawable(this@PatientDetailsUpdateActivity, R.drawable.edit_text_errored_background)
                    }
                    updateSubmitButton()
                }

                override fun afterTextChanged(s: Editable?) {
                    Log.d(tag, "NO CHANGES")
                }
            })
        }

        // Runs alongside PatientIdWatcher but has no focus check. The ID error appears only while
        // the ECG or echo is pending upload, the same condition isFormValid uses.
        findViewById<EditText>(ViewIds.patientId).run {
            addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                    Log.d(this@PatientDetailsUpdateActivity.tag, "NO CHANGES")
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    val hasError = s?.isEmpty() != true && !TextUtil.isSafeAscii(s.toString())
                    if (hasError && ((ecg?.pendingUpload == 1) || (echo?.pendingUpload == 1))) {
                        this@PatientDetailsUpdateActivity.findViewById<TextView>(ViewIds.patientIdError).text =
                            FormErrors.ALLOWED_CHARACTER_PATIENT_ID.errorMessage
                        this@run.background = ContextCompat.getDrawable(
                            this@PatientDetailsUpdateActivity,
                            R.drawable.edit_text_errored_background
                        )
                    } else {
                        this@PatientDetailsUpdateActivity.findViewById<TextView>(ViewIds.patientIdError).text = ""
                        this@run.background = ContextCompat.getDrawable(
                            this@PatientDetailsUpdateActivity,
                            R.drawable.edit_text_selection_2
                        )
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // The list is brought to the front and given an elevation of 5 so it draws over the fields
        // below the ID. If the layout has no list, ordersAdapter stays null and adapter updates
        // are skipped.
        val recyclerView = findViewById<RecyclerView>(ViewIds.ordersList)
        recyclerView?.let { rv ->
            rv.layoutManager = LinearLayoutManager(this@PatientDetailsUpdateActivity, RecyclerView.VERTICAL, false)
            ordersAdapter = OrdersAdapter(this@PatientDetailsUpdateActivity, listOf())
            rv.adapter = ordersAdapter
            rv.bringToFront()
            rv.elevation = 5f
        }

        // A press outside the list's on-screen bounds hides it, and returning false lets the touch
        // continue to the view under it.
        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.contentLayout)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<RecyclerView>(ViewIds.ordersList)?.let {
                    if (!isTouchInside(it, event)) {
                        toggleOrdersList(false)
                    }
                }
            }
            false
        }

        findViewById<LinearLayout>(ViewIds.formLayout)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<RecyclerView>(ViewIds.ordersList)?.let {
                    if (!isTouchInside(it, event)) {
                        toggleOrdersList(false)
                    }
                }
            }
            false
        }

        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.contentLayout)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<RecyclerView>(ViewIds.ordersList)?.let {
                    if (!isTouchInside(it, event)) {
                        toggleOrdersList(false)
                    }
                }
            }
            false
        }

        // The root layout follows the same rule, so presses anywhere on the screen outside the
        // list close it.
        findViewById<CoordinatorLayout>(ViewIds.rootLayout)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<RecyclerView>(ViewIds.ordersList)?.let {
                    if (!isTouchInside(it, event)) {
                        toggleOrdersList(false)
                    }
                }
            }
            false
        }
    }

    /**
     * Compares ignoring case, and gives false for echo-only records or an ECG without a type.
     */
    private fun isRestingEcg(): Boolean {
        return ecg?.ecgType?.equals("RESTING", ignoreCase = true) == true
    }

    /**
     * Reloads the full search result only when the adapter has no items, so an existing filtered
     * list is kept.
     */
    private fun showOrdersIfEmpty() {
        findViewById<RecyclerView>(ViewIds.ordersList)?.let {
            if (it.adapter?.itemCount == 0) {
                updateOrdersList(orders)
            }
        }
    }

    // True when the ECG's details are locked against editing
    private fun canEditDetails(): Boolean {
        return ecg?.let { e ->
            val pendingUpload = e.pendingUpload == 1
            // Compared exactly, case included, with the text of R.string.text_case_digitization.
            // For example, a digitization ECG with pendingUpload 1 and no status gives false, and
            // any non-empty status gives true.
            val isDigitization = e.caseSubmissionType == getString(R.string.text_case_digitization)
            (pendingUpload.not() && isDigitization.not()) || e.status.isNullOrEmpty().not()
        } ?: false
    }

    /**
     * Compares raw screen coordinates with getLocationOnScreen, so the result does not depend on
     * which parent received the touch. Points on the edges count as inside.
     */
    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = event.rawX
        val y = event.rawY
        return x >= location[0] && x <= location[0] + view.width &&
                y >= location[1] && y <= location[1] + view.height
    }

    /**
     * Shows the progress overlay until successResponse or failureResponse hides it. The path
     * embeds patientData.ecgid, and code 560022 sends the success reply into the save branch.
     */
    private fun putPatientDetails(params: RequestParams) {
        findViewById<RelativeLayout>(ViewIds.progressLayout).visibility = View.VISIBLE
        NetworkClient.putMethod(application, this,
            "ecg/" + patientData.ecgid + "/patients/basic/details",
            560022, SessionPrefs.user, Response::class.java, params)
    }

    /**
     * Does three independent steps in order. Date fields open the picker only while focusable.
     * Gender buttons change the selection under the ECG condition below. A click on any date,
     * gender or age view shows the edit-disabled message when one of them is locked and
     * canEditDetails is true.
     */
    override fun onClick(view: View) {
        if ((view === findViewById<TextView>(ViewIds.dobDate) || view === findViewById<TextView>(ViewIds.dobMonth) || view === findViewById<TextView>(
                ViewIds.dobYear
            ))
            && view.isFocusable
        ) {
            showDatePicker()
        }
        // ecgPending is true when pendingUpload is 0. Gender changes are therefore allowed for
        // echo-only records (a null ecg gives false), for ECGs whose pendingUpload is not 0, and
        // for digitization cases.
        val ecgPending = ecg?.pendingUpload == 0
        val ecgDigitization = ecg?.caseSubmissionType == getString(R.string.text_case_digitization)
        if (!ecgPending || ecgDigitization) {
            if (view === findViewById<TextView>(ViewIds.genderMale)) {
                gender = "M"
                setGenderBackground(
                    findViewById(ViewIds.genderMale),
                    findViewById(ViewIds.genderFemale),
                    findViewById(ViewIds.genderOthers)
                )
            } else if (view === findViewById<TextView>(ViewIds.genderFemale)) {
                gender = "F"
                setGenderBackground(
                    findViewById(ViewIds.genderFemale),
                    findViewById(ViewIds.genderMale),
                    findViewById(ViewIds.genderOthers)
                )
            } else if (view === findViewById<TextView>(ViewIds.genderOthers)) {
                gender = "OTHERS"
                setGenderBackground(
                    findViewById(ViewIds.genderOthers),
                    findViewById(ViewIds.genderMale),
                    findViewById(ViewIds.genderFemale)
                )
            }
        }
        if (view === findViewById<TextView>(ViewIds.dobDate) || view === findViewById<TextView>(ViewIds.dobMonth) || view === findViewById<TextView>(
                ViewIds.dobYear
            )
            || view === findViewById<TextView>(ViewIds.genderMale) || view === findViewById<TextView>(ViewIds.genderFemale) || view === findViewById<TextView>(
                ViewIds.genderOthers
            )
            || view === findViewById<EditText>(ViewIds.ageYears) || view === findViewById<EditText>(ViewIds.ageMonths) || view === findViewById<EditText>(
                ViewIds.ageDays
            )
        ) {
            // True when any of these views cannot take focus, which disableEditing causes for the
            // age and date fields.
            if (!findViewById<EditText>(ViewIds.ageYears).isFocusable || !findViewById<EditText>(ViewIds.ageMonths).isFocusable
                || !findViewById<EditText>(ViewIds.ageDays).isFocusable || !findViewById<TextView>(ViewIds.dobYear).isFocusable
                || !findViewById<TextView>(ViewIds.dobMonth).isFocusable || !findViewById<TextView>(ViewIds.dobDate).isFocusable
                || !findViewById<TextView>(ViewIds.genderMale).isFocusable || !findViewById<TextView>(ViewIds.genderFemale).isFocusable
                || !findViewById<TextView>(ViewIds.genderOthers).isFocusable
            ) {
                if (canEditDetails()) {
                    Utils.showSnackbar(
                        findViewById<CoordinatorLayout>(ViewIds.rootLayout), getString(
                            R.string.edit_disabled_text
                        ),
                        ContextCompat.getColor(this@PatientDetailsUpdateActivity, R.color.colorWarning)
                    )
                }
            }
        }
    }

    /**
     * Refreshes the device date on every open and sets it as the picker's maximum, so no date
     * after the recording can be chosen. The picker opens on the last picked date or on today.
     */
    private fun showDatePicker() {
        deviceDateCalendar = DateUtil.parseIsoDate(patientData.deviceAcquisitionDate).toCalendar()
        val datePickerDialog = DatePickerDialog(
            this,
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        deviceDateCalendar?.timeInMillis?.let { datePickerDialog.datePicker.maxDate = it }

        datePickerDialog.show()
    }

    /**
     * Highlights the first view and grays the other two. Passing false for enabled uses the
     * disabled drawables, and null clears all three backgrounds; every call in this class uses the
     * default true.
     */
    private fun setGenderBackground(
        selectedText: TextView?, secondaryText: TextView?, tertiaryText: TextView?, enabled: Boolean? = true,
    ) {
        val selectedBg = enabled?.let {
            if (it) ContextCompat.getDrawable(this, R.drawable.round_small_corner_blue_border) else
                ContextCompat.getDrawable(this, R.drawable.gender_selected_disabled_background)
        }
        val inactiveBg = enabled?.let {
            if (it) ContextCompat.getDrawable(this, R.drawable.round_small_gray_stroke) else
                ContextCompat.getDrawable(this, R.drawable.round_background_view_disabled)
        }
        selectedText?.background =selectedBg
        secondaryText?.background = inactiveBg
        tertiaryText?.background = inactiveBg
    }

    /**
     * Maps loaded values ignoring case, so "Male" or "m" gives "M". A value that matches no case
     * leaves gender and the backgrounds unchanged.
     */
    private fun setGender(sex: String) {
        when (sex.lowercase()) {
            "male", "m" -> {
                gender = "M"
                setGenderBackground(
                    findViewById(ViewIds.genderMale),
                    findViewById(ViewIds.genderFemale),
                    findViewById(ViewIds.genderOthers)
                )
            }

            "female", "f" -> {
                gender = "F"
                setGenderBackground(
                    findViewById(ViewIds.genderFemale),
                    findViewById(ViewIds.genderMale),
                    findViewById(ViewIds.genderOthers)
                )
            }

            "others", "o" -> {
                gender = "OTHERS"
                setGenderBackground(
                    findViewById(ViewIds.genderOthers),
                    findViewById(ViewIds.genderMale),
                    findViewById(ViewIds.genderFemale)
                )
            }
        }
    }


    /**
     * Watches the ID field through the activity passed in. While that field has focus, each change
     * refreshes the submit button and starts a filter pass.
     */
    private class PatientIdWatcher(
        private val text: EditText,
        private val activity: PatientDetailsUpdateActivity,
    ) :
        TextWatcher {
        override fun beforeTextChanged(char: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(char: CharSequence?, p1: Int, p2: Int, p3: Int) {
            if (text.hasFocus()) {
                activity.updateSubmitButton()
                // filterOrdersList is a suspend function, so it is called from this coroutine. It
                // launches its own work and returns at once.
                CoroutineScope(Dispatchers.IO).launch { activity.filterOrdersList(char?.toString()) }
            }
        }

        override fun afterTextChanged(p0: Editable?) {

        }

    }
}
