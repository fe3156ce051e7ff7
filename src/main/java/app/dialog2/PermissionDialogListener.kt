package app.dialog2

/** Told which button of PermissionDialogFragment was pressed, with the dialog's type. */
interface PermissionDialogListener {
    fun onAction1(action: PermissionDialogAction?)
    fun onAction2(action: PermissionDialogAction?)
}
