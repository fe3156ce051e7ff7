/*
 * Collects launchable apps from the package manager into installedApps for observers.
 * loadInstalledApps queries launcher activities, builds one model per result and publishes the
 * whole list in one assignment.
 */
package app.installedapps

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class InstalledAppsViewModel(application: Application) : AndroidViewModel(application) {


    val installedApps = MutableLiveData<List<InstalledAppModel>>()

    fun loadInstalledApps() {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        val packageManager = getApplication<Application>().packageManager
        // Results are per activity, so an app with two launcher activities yields two entries with
        // the same package name.
        val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
        val modifiedList = ArrayList<InstalledAppModel>()

        for (info in resolveInfoList) {
            modifiedList.add(
                InstalledAppModel(
                    appName = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString(),
                    iconDrawable = info.loadIcon(packageManager),
                    packageName = info.activityInfo.packageName
                )
            )
        }

        // Setting value must happen on the main thread, so this whole load, icon loading included,
        // runs there.
        installedApps.value = modifiedList
    }

}
