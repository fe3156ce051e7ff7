package app.ecg

import android.content.Context
import android.os.Build
import ecg.layout.AppInfo

/**
 * AppInfoReader
 *
 * Retrieves application metadata from the Android PackageManager.
 *
 * Functional role:
 * Provides the application name and version shown in the ECG report footer.
 */
object AppInfoReader {


    /**
     * Reads application name and version details.
     *
     * Both values fall back to "-" when they can't be read.
     *
     * @param context Android context.
     *
     * @return AppInfo object populated with application metadata.
     */
    fun readAppInfo(context: Context): AppInfo {

        val appInfo = AppInfo()

        // Any exception here, including a label that is not a String, sets both fields to "-",
        // overwriting a version name already read.
        try {

            val packageManager = context.packageManager

            val pacnfo = packageManager.getPackageInfo(context.packageName, 0)

            appInfo.versionName = pacnfo.versionName

            // The version code is read but not kept.
            @Suppress("DEPRECATION", "UNUSED_VARIABLE")
            val versionCode = if (Build.VERSION.SDK_INT >= 28) pacnfo.longVersionCode.toString()
            else pacnfo.versionCode.toString()

            // The cast fails when the label is a CharSequence other than String, which lands in
            // the catch.
            appInfo.appName = packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(context.packageName, 0)
            ) as String

        }
        catch (ex: Exception) {

            appInfo.versionName = "-"

            appInfo.appName = "-"

        }

        return appInfo
    }

}
