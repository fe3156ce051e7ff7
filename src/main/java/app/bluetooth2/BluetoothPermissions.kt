/*
 * Checks the Bluetooth and location runtime permissions that the running API level needs, and maps
 * permission results back to a follow-up action. requestBluetoothPermissions tests permissions in
 * a fixed order and stops at the first one that is missing. It requests only that permission, with
 * its own request code. onRequestPermissionsResult runs its block when one of those codes comes
 * back granted, so the caller can rerun the check from there. deviceName reads a device name
 * without letting a thrown exception escape.
 */
package app.bluetooth2

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Returns true and runs block only when every permission for this API level is granted. Otherwise
 * it returns false after requesting at most one permission; with requestIfMissing false it only
 * reports.
 */
fun Activity.requestBluetoothPermissions(
    requestIfMissing: Boolean = true,
    block: () -> Unit = {}
): Boolean {
    // On API 31 and above, four permissions are checked in order, and a missing earlier one
    // returns before later ones are looked at. Granting them all therefore takes one request round
    // per permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfMissing)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH),
                    1
                )

            return false
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_ADMIN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfMissing)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH_ADMIN),
                    2
                )

            return false
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfMissing)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                    3
                )

            return false
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfMissing)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN),
                    4
                )

            return false
        }
    }

    // Below API 31, fine location is checked instead of the Bluetooth runtime permissions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfMissing)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    6
                )

            return false
        }
    }

    // On API 28, for example, fine location (code 6) is checked first, then coarse location (code
    // 8). On API 30 only fine location is checked.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfMissing)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    8
                )

            return false
        }
    }

    // Reached only when no check returned early; block runs synchronously before true is returned.
    block()
    return true
}

/**
 * Only the first grant result decides, which matches the single-permission requests above. For
 * example, code 3 with a granted first result runs block. An empty array, a denial or an unlisted
 * code such as 5 does nothing.
 */
fun onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray,
    block: () -> Unit
) {
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        when (requestCode) {
            1, // BLUETOOTH
            2, // Bluetooth admin
            3, // Bluetooth connect
            4, // Bluetooth scan
            6, // Fine location
            7,
            8  // Coarse legacy location

                -> block()
        }
    }
}

val BluetoothDevice.deviceName: String
    get() {
        // Any exception thrown while reading name is swallowed and "UNKNOWN" is returned instead,
        // so callers always get a string from this path.
        return try {
            name
        } catch (ignored: Exception) {
            "UNKNOWN"
        }
    }
