package upload

import android.content.Context
import android.content.Intent
import app.telvodex.EcgUploadCache
import com.norvatra.clinics.doctor.service.ECGUploadService

/** Starts ECGUploadService for every ECG of the current centre that is saved but not uploaded. */
object PendingEcgUploader {
    fun uploadPending(context: Context) {
        EcgUploadCache.getCachedEcgsForCenter()
            .filter { it.uploadingStatus == "NOT_UPLOADED" && it.localEcgId != null }
            .forEach {
                val intent = Intent(context, ECGUploadService::class.java)
                intent.putExtra("action", 1)
                intent.putExtra(ECGUploadService.PARAM_ECG_LOCAL_ID, it.localEcgId)
                context.startService(intent)
            }
    }
}
