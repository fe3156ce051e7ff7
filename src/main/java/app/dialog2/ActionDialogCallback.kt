package app.dialog2

/** Told which button of ActionDialogFragment was pressed. */
interface ActionDialogCallback {
    fun onPositive()
    fun onNegative()
}
