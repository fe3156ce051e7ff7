package listeners

/** Told when the user confirms logging out. */
interface LogoutListener {
    fun onLogout()
}
