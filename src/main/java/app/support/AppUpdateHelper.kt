/*
 * Wraps the Play in-app update manager. checkForUpdate queries the update state and, only when an
 * update is available, stores that info in appUpdateInfo before calling back, so a later
 * startFlexibleUpdate or startImmediateUpdate has something to launch. checkDownloadedUpdate
 * resumes a developer-triggered update already in progress as an immediate flow. Install progress
 * reaches callers through listeners registered on the same manager, and stopUpdateFlow asks it to
 * install a downloaded update.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Both start methods cast context to Activity, so this helper must be built with an Activity; any
 * other Context throws ClassCastException when a flow starts.
 */
class AppUpdateHelper(private val context: Context) {
    
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)
    /**
     * This is set when checkForUpdate finds an available update, or when checkDownloadedUpdate
     * finds an update in progress. Both start methods return null until then.
     */
    var appUpdateInfo: AppUpdateInfo? = null
        private set
    
    fun checkForUpdate(
        callOnUpdateAvailable: () -> Unit,
        callOnUpdateNotAvailable: () -> Unit,
        callOnUpdateError: () -> Unit
    ) {
        // The query is asynchronous, so the callbacks run after this method returns. Any
        // availability other than UPDATE_AVAILABLE, including an update already in progress, goes
        // to callOnUpdateNotAvailable and leaves appUpdateInfo unchanged.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { updateInfo ->
            if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                appUpdateInfo = updateInfo
                callOnUpdateAvailable.invoke()
            } else {
                callOnUpdateNotAvailable.invoke()
            }
        }
        
        // The error callback runs first; the message is logged only when it is not null.
        appUpdateManager.appUpdateInfo.addOnFailureListener { e ->
            callOnUpdateError.invoke()
            e.localizedMessage?.let { Log.e("Error", it) }
        }
    }
    
    /**
     * Does nothing unless the state is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, and reports no
     * result or failure to the caller.
     */
    fun checkDownloadedUpdate() {
        // startImmediateUpdate uses the stored appUpdateInfo, so updateInfo is stored first.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { updateInfo ->
            if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update
                appUpdateInfo = updateInfo
                startImmediateUpdate()
            }
        }
    }
    
    /**
     * Calls completeUpdate, which installs an already downloaded flexible update; it does not
     * cancel a running flow.
     */
    fun stopUpdateFlow() {
        appUpdateManager.completeUpdate()
    }
    
    /**
     * Registers with the same manager as addInstallListener, so the two behave the same.
     */
    fun addInstallStateListener(installStateUpdatedListener: InstallStateUpdatedListener) {
        appUpdateManager.registerListener(installStateUpdatedListener)
    }
    
    fun startFlexibleUpdate(): Boolean? {
        appUpdateInfo?.let { updateInfo ->
            val updateOptions = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
            // Returns whether the flow was started; request code 1002 identifies the flexible
            // flow's result in the Activity, apart from the immediate flow's 1001.
            return appUpdateManager.startUpdateFlowForResult(
                updateInfo, context as Activity, updateOptions, 1002
            )
        }
        return null
    }
    
    fun startImmediateUpdate(): Boolean? {
        appUpdateInfo?.let { updateInfo ->
            val updateOptions = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
            // Request code 1001 identifies the immediate flow's result in the Activity.
            return appUpdateManager.startUpdateFlowForResult(
                updateInfo, context as Activity, updateOptions, 1001
            )
        }
        return null
    }
    
    fun addInstallListener(installStateUpdatedListener: InstallStateUpdatedListener) {
        appUpdateManager.registerListener(installStateUpdatedListener)
    }
}
