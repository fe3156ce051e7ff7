/*
 * Background worker: every intent, whatever its extras, makes the cleanup scheduler delete files
 * it treats as unused.
 */
package com.norvatra.clinics.doctor.service

import android.app.IntentService
import android.content.Intent
import app.support.FileCleanupScheduler

class DeleteEcgImageService : IntentService("DeleteEcgImageService") {

    override fun onHandleIntent(intent: Intent?) {
        FileCleanupScheduler(applicationContext).deleteUnusedFiles()
    }
}
