package app.installedapps

/** Told which installed app was tapped in the list. */
interface InstalledAppCallback {
    fun onAppSelected(appModel: InstalledAppModel)
}
