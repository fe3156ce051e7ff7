/*
 * Builds a cancelable dialog showing the progress_view layout with an optional message; the caller
 * shows and dismisses it.
 */
package app.support

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norvatra.clinics.doctor.R

object ProgressDialogs {
    fun createProgressDialog(context: Context, message: String?): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setCancelable(true)

        val view = LayoutInflater.from(context).inflate(R.layout.progress_view, null)
        alertDialogBuilder.setView(view)
        // Without a message the text view keeps its layout visibility.
        if (!message.isNullOrEmpty()) {
            (view.findViewById<View>(R.id.progress_text) as TextView).apply {
                visibility = View.VISIBLE
                text = message
            }
        }
        return alertDialogBuilder.create()
    }
}
