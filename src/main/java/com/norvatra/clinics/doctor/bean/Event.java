/*
 * Wraps a value for single use. getContentIfNotHandled returns it on the first call and null on
 * every later call, while peekContent and getContent return it every time.
 */
package com.norvatra.clinics.doctor.bean;

public class Event<T> {

    private final T content;
    private boolean hasBeenHandled;

    public Event( T content ) {
        this.content = content;
    }

    public final T getContent() {
        return this.content;
    }

    public final T getContentIfNotHandled() {
        if( this.hasBeenHandled ) {
            return null;
        }
        this.hasBeenHandled = true;
        return this.content;
    }

    public final boolean getHasBeenHandled() {
        return this.hasBeenHandled;
    }

    public final T peekContent() {
        return this.content;
    }
}
