package ecg.layout

/** The host application's name and version, printed in a sheet's footer. */
class AppInfo {
    var appName: String? = null
    var versionName: String? = null
}
