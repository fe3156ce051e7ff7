package listeners

/** Receives the referrer name typed in ReferredByDialog. */
interface ReferralListener {
    fun onReferredByChanged(referredBy: String)
}
