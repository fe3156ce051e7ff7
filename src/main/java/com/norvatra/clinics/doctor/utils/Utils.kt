package com.norvatra.clinics.doctor.utils

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.norvatra.clinics.doctor.bean.EchoMediaType
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.UserBean
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Small helpers shared by the screens: snackbars, keyboard, error texts, files, intent keys. */
object Utils {

    const val KEY_FROM_NOTIFICATION = "KEY_FROM_NOTIFICATION"
    const val KEY_ECG_ID = "KEY_ECGID"
    const val KEY_ECG = "KEY_ECG"
    const val KEY_ECG_BUNDLE = "KEY_ECG_BUNDLE"
    const val KEY_IMAGE_PATH = "KEY_IMAGE_URL"
    const val REPORT_PATH_KEY = "KEY_IMAGE_URL"
    const val KEY_REPORT_URL = "KEY_ECG_REPORT"
    const val EXTRA_IMAGE_URL = "KEY_ECG_REPORT"
    const val EXTRA_REPORT_URL = "KEY_ECGID"
    const val BROADCAST_ACTION = "com.norvatra.clinics.doctor.BROADCAST_ACTION"

    /** Shows [message] on a snackbar of the given background colour; nothing without a view. */
    @JvmStatic
    fun showSnackbar(view: View?, message: String?, color: Int) {
        if (view == null) return
        val snackbar = Snackbar.make(view, message ?: "", Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }

    /** As above, shown for duration (a Snackbar.LENGTH_ value). */
    @JvmStatic
    fun showSnackbar(view: View?, message: String?, color: Int, duration: Int) {
        if (view == null) return
        val snackbar = Snackbar.make(view, message ?: "", duration)
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }

    @JvmStatic
    fun showSnackbarDefault(view: View?, message: String?, color: Int) = showSnackbar(view, message, color)

    @JvmStatic
    fun showSnackBarDefault(view: View?, message: String?, color: Int) = showSnackbar(view, message, color)

    @JvmStatic
    fun showToast(message: String?) {
        Toast.makeText(BelraVexApplication.instance, message ?: "", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?, view: View?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val token = (view ?: activity.currentFocus)?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * The text to show for a failure: the "message" of a JSON error body, or the text itself when
     * it is not JSON (NetworkClient already hands over readable texts).
     */
    @JvmStatic
    fun getErrorMessage(response: String?): String {
        if (response == null) return ""
        return try {
            val message = JSONObject(response).optString("message")
            if (message.isNullOrEmpty()) response else message
        } catch (e: Exception) {
            response
        }
    }

    @JvmStatic
    fun extractErrorMessage(response: String?): String = getErrorMessage(response)

    @JvmStatic
    fun parseErrorMessage(response: String?): String = getErrorMessage(response)

    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun fromHtml(html: String?): Spanned = Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun underline(text: String?): SpannableString {
        val s = SpannableString(text ?: "")
        s.setSpan(UnderlineSpan(), 0, s.length, 0)
        return s
    }

    @JvmStatic
    /** Ends the stored session on logout: the signed-in user and its settings. */
    fun clearCaches() {
        app.prefs.SessionPrefs.clearAll()
    }

    /** Opens the page where clinics buy ECG paper. */
    fun openBuyPaperLink(activity: Activity?) {
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(com.norvatra.clinics.doctor.R.string.buy_paper_link))))
    }

    fun copyToClipboard(text: String?, context: Context?) {
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    @JvmStatic
    fun createProgressDialog(context: Context, title: String?, message: String?): Dialog {
        val dialog = ProgressDialog(context)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        return dialog
    }

    /** The JSON keys of [map] as an array, in the map's order. */
    @JvmStatic
    fun keysToJsonArray(map: Map<String, *>): JSONArray {
        val array = JSONArray()
        map.keys.forEach { array.put(it) }
        return array
    }

    /**
     * Stored user JSON may carry "orderId" as a quoted number (older saves); UserBean reads it as
     * an Int, so the quotes are taken off, and a non-numeric value becomes 0.
     */
    @JvmStatic
    fun setOrderIdAsInt(userJson: String): String {
        return try {
            val json = JSONObject(userJson)
            val value = json.opt("orderId")
            if (value is String) json.put("orderId", value.toIntOrNull() ?: 0)
            json.toString()
        } catch (e: Exception) {
            userJson
        }
    }

    /** dd MMM yyyy, hh:mm a in the device's zone. */
    @JvmStatic
    fun formatDate(date: Date): String =
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date)

    /** The centre's address lines joined with commas, skipping empty parts. */
    @JvmStatic
    fun formatAddress(user: UserBean, context: Context?): String =
        listOf(user.address1, user.address2, user.city, user.state, user.pincode)
            .filter { !it.isNullOrBlank() }
            .joinToString(", ")

    @JvmStatic
    fun getAddressText(user: UserBean, context: Context?): String = formatAddress(user, context)

    /** Tags analytics with the clinic and doctor, so reports can be told apart by centre. */
    @JvmStatic
    fun setCrashlyticsUserKeys(centerId: Int, doctorId: String?) {
        val analytics = BelraVexApplication.analytics ?: return
        analytics.setUserId(doctorId)
        analytics.setUserProperty("centerId", centerId.toString())
    }

    @JvmStatic
    fun setUserIdentifiers(centerId: Int, doctorId: String?) = setCrashlyticsUserKeys(centerId, doctorId)

    @JvmStatic
    fun setUserInfo(centerId: Int, doctorId: String?) = setCrashlyticsUserKeys(centerId, doctorId)

    @JvmStatic
    fun saveCenterInfo(centerId: Int, doctorId: String?) = setCrashlyticsUserKeys(centerId, doctorId)

    @JvmStatic
    fun deleteFile(path: String?) {
        if (path.isNullOrEmpty()) return
        File(path).delete()
    }

    /** Writes the raw resource resId into file (fileName names it for the caller only). */
    @JvmStatic
    fun copyRawResourceToFile(context: Context, file: File, fileName: String, resId: Int) {
        context.resources.openRawResource(resId).use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    @JvmStatic
    fun readFileBytes(file: File): ByteArray? = try {
        file.readBytes()
    } catch (e: Exception) {
        null
    }

    /** Puts the patient of a capture into its JSON: PatientID, Gender, Age and meta.PatientDetails. */
    @JvmStatic
    fun addDeviceAndPatientDetails(
        json: JSONObject, patientId: String?, gender: String?, firstName: String?,
        lastName: String?, age: String?, phone: String?, email: String?
    ): JSONObject {
        json.put("PatientID", patientId ?: "")
        json.put("Gender", gender ?: "")
        json.put("Age", age ?: "")
        val meta = json.optJSONObject("meta") ?: JSONObject().also { json.put("meta", it) }
        val details = meta.optJSONObject("PatientDetails") ?: JSONObject().also { meta.put("PatientDetails", it) }
        details.put("name", listOf(firstName, lastName).filterNot { it.isNullOrBlank() }.joinToString(" "))
        details.put("mobile", phone ?: "")
        details.put("email", email ?: "")
        return json
    }

    /** Copies every entry of measurements into data and returns data. */
    @JvmStatic
    fun mergeEcgMeasurements(measurements: JSONObject, data: JSONObject): JSONObject {
        measurements.keys().forEach { key -> data.put(key, measurements.get(key)) }
        return data
    }

    /** Where an echo media file of a case is kept: filesDir/Echo/<echoId>_<pos><extension>. */
    @JvmStatic
    fun getEchoFile(type: EchoMediaType, pos: Int, context: Context, echoId: String?): File? {
        val folder = File(context.filesDir, "Echo")
        if (!folder.isDirectory && !folder.mkdirs()) return null
        return File(folder, "${echoId}_$pos${type.getExtensionType()}")
    }

    @JvmStatic
    fun echoFileExists(pos: Int, type: EchoMediaType, context: Context, echoId: String?): Boolean =
        getEchoFile(type, pos, context, echoId)?.let { it.exists() && it.length() > 0 } == true

    /** Opens the share sheet for a file of this app (FileProvider authority = package name). */
    @JvmStatic
    fun shareFile(path: String?, context: Context) {
        val file = File(path ?: return)
        val uri = FileProvider.getUriForFile(context, "com.norvatra.clinics.doctor", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        val share = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(share, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Copies a picked content Uri into filesDir under its display name and returns that path. */
    @JvmStatic
    fun getFilePath(context: Context?, uri: Uri): String? {
        val resolver = context?.contentResolver ?: return null
        return try {
            var name = uri.lastPathSegment?.substringAfterLast('/') ?: "attachment"
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) name = cursor.getString(0).substringAfterLast('/')
            }
            val file = File(context.filesDir, name)
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
