/*
 * Holds one launcher app's label, icon and package name; all fields nullable.
 */
package app.installedapps

import android.graphics.drawable.Drawable

data class InstalledAppModel(
    val appName: String?,
    val iconDrawable: Drawable?,
    val packageName: String?
)
