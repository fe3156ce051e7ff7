package dialog

/** The patient form's answers to its warning dialogs. */
interface DiscardWarningListener {
    fun onWarningDiscard()
    fun onWarningTakeEcg()
    fun onWarningBack()
}
