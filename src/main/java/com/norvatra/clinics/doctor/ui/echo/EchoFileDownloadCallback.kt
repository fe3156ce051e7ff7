/*
 * Completes the echo media download started by playOrDownloadMedia. On success it writes the
 * response bytes to the target file and shares it; on failure it restores the activity's play
 * button and shows a toast.
 */
package com.norvatra.clinics.doctor.ui.echo

import android.util.Log
import android.widget.Toast
import app.lifecycle.LifecycleApplication
import com.norvatra.clinics.doctor.bean.ShareEcgData
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.utils.Utils
import java.io.File
import java.io.FileOutputStream

class EchoFileDownloadCallback : CallBack {
    private val file: File?;
    private var activity: EchoDetailsActivity;

    constructor(
        file: File?,
        activity: EchoDetailsActivity
    ) {
        this.file = file;
        this.activity = activity;
    }

    override fun failureResponse(jsonResponse: String, reqType: Int, statusCode: Int) {
        activity.resetPlayState()
        Toast.makeText(activity, "Error in downloading the ECHO file", Toast.LENGTH_SHORT).show()
    }

    /**
     * Expects a ShareEcgData. An exception while writing or sharing is logged, restores the play
     * button and shows a message.
     */
    override fun <T : Any?> successResponse(obj: T, reqType: Int, responseCode: Int) {
        // The cast sits outside the try, so a reply of another type throws here instead of
        // reaching the catch.
        val shareEcgData = obj as ShareEcgData
        try {
            // use closes the stream even when the write throws. A null file fails here and goes to
            // the catch.
            FileOutputStream(file).use { it.write(shareEcgData.data) }
            file?.absolutePath?.also { path ->
                activity.resetPlayState()
                Utils.shareFile(path, activity)
                // Marks the hand-off to sharing, as the activity does before its own share
                // chooser.
                LifecycleApplication.setAppStarted(true)
            }
        } catch (exception: Exception) {
            Log.d("Error", "" + exception.localizedMessage)
            activity.resetPlayState()
            Toast.makeText(activity, "Error in downloading the ECHO file", Toast.LENGTH_SHORT).show()
        }

    }
}
