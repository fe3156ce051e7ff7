package app.support

import android.app.Activity

/** The name some screens use for ScreenHelper's per-screen set-up. */
object ThemeApplier {
    @JvmStatic
    fun apply(activity: Activity) = ScreenHelper.applyTheme(activity)

    @JvmStatic
    fun applyTheme(activity: Activity) = ScreenHelper.applyTheme(activity)
}
