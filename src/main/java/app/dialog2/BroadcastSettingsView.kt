package app.dialog2

/** The broadcast settings screen, told which warning the user confirmed. */
interface BroadcastSettingsView {
    fun onErrorAction(errorType: BroadcastErrorType?)
}
