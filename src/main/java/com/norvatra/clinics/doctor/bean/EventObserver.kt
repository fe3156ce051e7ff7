package com.norvatra.clinics.doctor.bean

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s, simplifying the pattern of checking if the [Event]'s content has
 * already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the [Event]'s contents has not been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        // Any null result skips the callback, so it is never invoked with null.
        value.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
