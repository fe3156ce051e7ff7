package listeners

/** Told when logging out from the profile has started. */
interface ProfileActionListener {
    fun showLoggingOut()
}
