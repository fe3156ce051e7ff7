package callbacks

/** Told when the user confirms leaving the registration. */
interface ExitCallback {
    fun onExit()
}
