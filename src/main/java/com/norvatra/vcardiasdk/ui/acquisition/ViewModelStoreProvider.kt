package com.norvatra.vcardiasdk.ui.acquisition

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: FragmentProvider // Produces the Fragment whose ViewModelStore is returned
) : () -> ViewModelStore {
    /**
     * Looks up the store on every call rather than caching it. Fragment throws if its store is
     * read while it is detached, so call this only after attach.
     */
    override fun invoke(): ViewModelStore {
        val owner: ViewModelStoreOwner = ownerProducer()  // Get the provided Fragment that implements ViewModelStoreOwner
        return owner.viewModelStore  // Return the ViewModelStore from the Fragment
    }
}
