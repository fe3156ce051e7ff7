/*
 * Background job that takes a report request from an Intent's extras and hands it to
 * ReportSharer.sendReport on the main thread. onHandleWork runs off the main thread and copies the
 * patient fields into a BroadcastMetaDetails. It then checks for a stored user and posts
 * downloadReport to the main looper, which forwards everything together with the application
 * context.
 */
package com.norvatra.clinics.doctor.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.prefs.SessionPrefs;
import app.support.ReportSharer;

import com.norvatra.clinics.doctor.application.BelraVexApplication;
import com.norvatra.clinics.doctor.bean.BroadcastMetaDetails;
import com.norvatra.clinics.doctor.bean.ReportUrlType;
import com.norvatra.clinics.doctor.bean.UserBean;

public class ReportDownloadJobService extends JobIntentService {

    /**
     * Application context assigned in onHandleWork before the post and read by downloadReport on
     * the main thread.
     */
    Context context;
    private void downloadReport(String ecgId, String reportUrl, String reportUrlType, BroadcastMetaDetails details, boolean isManualTrigger) {
        // A missing "ecgId" extra ends the request here without sending anything.
        if (ecgId == null) return;
        // reportUrlType must be the exact name of a ReportUrlType constant, because valueOf throws
        // for any other value and for null.
        ReportSharer.INSTANCE.sendReport(
                context,
                ecgId,
                reportUrl,
                ReportUrlType.valueOf(reportUrlType),
                details,
                isManualTrigger
        );
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        BroadcastMetaDetails broadcastMetaDetails = new BroadcastMetaDetails();

        String ecgId = intent.getStringExtra("ecgId");
        broadcastMetaDetails.setPatientId(intent.getStringExtra("patientId"));
        broadcastMetaDetails.setStatus(intent.getStringExtra("status"));
        broadcastMetaDetails.setAcquiredTime(intent.getStringExtra("acquiredTime"));
        broadcastMetaDetails.setDiagnosis(intent.getStringExtra("diagnosis"));
        broadcastMetaDetails.setDiagnosedBy(intent.getStringExtra("diagnosedBy"));
        String reportUrl = intent.getStringExtra("reportUrl");
        String reportUrlType = intent.getStringExtra("reportUrlType");
        // A missing "isManualTrigger" extra counts as an automatic trigger.
        boolean isManualTrigger = intent.getBooleanExtra("isManualTrigger", false);


        UserBean userBean = SessionPrefs.INSTANCE.loadUser(BelraVexApplication.instance);
        // Must be set before the post below, because the posted runnable passes context on. It is
        // the application's, since the send can outlive this service.
        this.context = getApplicationContext();
        // Without a stored user nothing is posted, so the report is not sent.
        if (userBean != null) {
            new Handler(Looper.getMainLooper())
                    .post(()-> downloadReport(ecgId, reportUrl, reportUrlType, broadcastMetaDetails, isManualTrigger));
        }

    }
}
