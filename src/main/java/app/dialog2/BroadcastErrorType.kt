package app.dialog2

/** Which warning WarningDialogFragment shows to the broadcast settings screen. */
enum class BroadcastErrorType {
    TURN_OFF_WARNING,
    NOTIFICATION_SETTINGS_ERROR
}
