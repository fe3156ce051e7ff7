package dialog

/** Results of a ConfirmationDialog: a yes/no answer, or which button of a discard dialog was tapped. */
interface DialogListener {
    fun onDialogResult(result: Boolean?)
    fun onDiscardConfirmed(buttonText: String, channelId: String)
    fun onCancelConfirmed(buttonText: String, channelId: String)
}
