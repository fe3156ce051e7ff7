/*
 * Groups stateless device and formatting helpers: location checks that combine GPS state, the
 * coarse-location permission and Wi-Fi, plus string builders for validation messages, gender
 * labels and a quoted list. Only isLocationReady depends on the other helpers, chaining the three
 * location checks.
 */
package app.support

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication

class DeviceUtils {

    companion object {

        fun isGpsEnabled(mContext: Context): Boolean {
            val manager = mContext.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager
            return try {
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                e.localizedMessage?.let { Log.e("Check location service", it) }
                false
            }
        }

        fun hasLocationPermission(mContext: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Checks run left to right and stop at the first false, so ensureWifiEnabled, which may
         * switch Wi-Fi on, only runs once GPS is on and the permission is granted.
         */
        fun isLocationReady(mContext: Context): Boolean {
            return isGpsEnabled(mContext)
                    && hasLocationPermission(mContext)
                    && ensureWifiEnabled()
        }

        /**
         * Uses the application context rather than a caller's context. It returns false when no
         * WifiManager is available, and otherwise the Wi-Fi state after any attempt to turn it on.
         */
        fun ensureWifiEnabled(): Boolean {
            val appContext = BelraVexApplication.getContext().applicationContext

            val wifiManager =
                appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?

            wifiManager?.apply {
                // Turning Wi-Fi on from an app is only possible below Android 10
                if (!isWifiEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    isWifiEnabled = true
                }
                // This return leaves the whole function, not only the apply block.
                return isWifiEnabled
            }

            return false
        }

        fun buildEmptyFieldsMessage(emptyFieldNames: ArrayList<String>): String {
            return "Patient ${emptyFieldNames.joinToString(", ")} cannot be empty"
        }

        /**
         * Matching is case-sensitive. "M"/"Male" and "F"/"Female" map to string resources, null or
         * empty gives "-", and any other value keeps only its first character, so "male" becomes
         * "m".
         */
        fun formatGender(context: Context, g: String?): String {
            if (g == null || g.isEmpty()) {
                return "-"
            } else if (g.equals("M", false) || g.equals("Male", false)) {
                return context.getString(R.string.title_male)
            } else if (g.equals("F", false) || g.equals("Female", false)) {
                return context.getString(R.string.title_female)
            } else return g[0].toString()
        }

        /**
         * Wraps each element in double quotes and joins them with commas inside brackets, so a, b
         * gives ["a","b"]. An empty list gives an empty string, not "[]".
         */
        fun formatAsJsonArray(ar: ArrayList<String>): String {
            var joined = "["

            if (ar.size == 0)
                return ""

            val len: Int = ar.size
            val arr = arrayOfNulls<String>(len)
            ar.iterator().withIndex().forEach {
                arr[it.index] = it.value
                var item = "\"${it.value}\""
                var sep = if (it.index < len - 1) "," else "]"
                joined += "${item}${sep}"
            }

            println("joined is: $joined")

            return joined
        }
    }
}
