package com.norvatra.vcardiasdk.ui.acquisition

import androidx.fragment.app.Fragment

/**
 * Wraps a fixed Fragment as a `() -> Fragment` supplier, returning the same instance on every
 * call.
 */
class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    // Supplies the captured Fragment as the ViewModelStore owner
    override fun invoke(): Fragment = fragment
}
