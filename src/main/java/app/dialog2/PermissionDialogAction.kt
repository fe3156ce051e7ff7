package app.dialog2

/** Which permission dialog was answered: the rationale (INFO) or the open-settings one. */
enum class PermissionDialogAction {
    INFO,
    OPEN_SETTINGS
}
