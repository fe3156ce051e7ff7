/*
 * Lets an activity appear over the lock screen and wake the display, then asks the system to
 * dismiss the keyguard.
 */
package app.support

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.view.WindowManager

fun Activity.showOnLockScreen() {
    // API 27 and above use the activity methods, and older versions fall back to window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
    } else {
        // Shows the activity over the lock screen, turns the screen on and keeps it on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    // Keyguard dismissal is requested only on API 26 and above, with no callback for the result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        keyguardManager.requestDismissKeyguard(this, null)
    }
}
