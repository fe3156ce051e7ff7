/*
 * Base activity for handling an expired session. showReloginDialog clears the "userData"
 * preferences and the cached ECG uploads, then shows a dialog that cannot be cancelled. Its button
 * starts LoginActivity in a fresh task and finishes this activity.
 */
package app.ecg3

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.telvodex.EcgUploadCache
import app.support.ScreenHelper
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.login.LoginActivity

abstract class ReloginActivity : SessionAwareActivity() {

    private var reloginShown = false

    fun showReloginDialog() {
        try {
            // The flag blocks repeat calls until the dialog is confirmed, so only one dialog shows
            // at a time.
            if (reloginShown) return
            reloginShown = true
            getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
            EcgUploadCache.deleteAllEcgs()
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_relogin))
                .setMessage(getString(R.string.text_session_expired))
                .setPositiveButton(getString(R.string.text_relogin), ::onReloginConfirmed)
                .show()
                .setCancelable(false)
        } catch (e: Exception) {
            // If anything in the try block fails, the flag is reset so a later call can try again.
            reloginShown = false
        }
    }

    private fun onReloginConfirmed(di: DialogInterface, i: Int) {
        reloginShown = false
        di.dismiss()
        val intent = Intent(this, LoginActivity::class.java)
        // Clears the whole task, so Back cannot return to screens from the expired session.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.applyTheme(this)
    }
}
