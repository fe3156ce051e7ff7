package app.support

import android.app.Activity
import android.content.res.Configuration
import app.prefs.SessionPrefs
import java.util.Locale

/**
 * Per-screen set-up run as each activity is created: the language the user picked in the profile
 * (stored as "selectedLanguage") is applied to the activity's resources.
 */
object ScreenHelper {

    @JvmStatic
    fun applyTheme(activity: Activity) {
        val languageCode = SessionPrefs.getPreference("selectedLanguage")
        if (!languageCode.isNullOrEmpty()) applyLanguage(activity, languageCode)
    }

    @JvmStatic
    fun apply(activity: Activity) = applyTheme(activity)

    @JvmStatic
    fun configure(activity: Activity) = applyTheme(activity)

    @JvmStatic
    fun applyScreenSettings(activity: Activity) = applyTheme(activity)

    @JvmStatic
    fun applyLanguage(activity: Activity, languageCode: String) {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val config = Configuration(activity.resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
    }
}
