/*
 * A spinner that reports when its dropdown opens and closes. performClick marks a click as pending
 * and reports the open. The next time the window regains focus, a pending click is cleared and
 * reported as a dismissal of this spinner. With no listener set, only the pending flag changes.
 */
package com.norvatra.vcardiasdk.ui.acquisition;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class MenuSpinner extends AppCompatSpinner {
    public SpinnerEventsListener eventsListener;
    public boolean clickPending = false;

    public MenuSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasBeenFocused) {
        super.onWindowFocusChanged(hasBeenFocused);
        // Checking clickPending gives one dismissal per open, and focus changes with no click
        // before them report nothing.
        if (clickPending && hasBeenFocused) {
            clickPending = false;
            if (eventsListener != null) {
                eventsListener.onSpinnerDismissed(this);
            }
        }
    }

    @Override
    public final boolean performClick() {
        clickPending = true;
        if (eventsListener != null) {
            eventsListener.onSpinnerOpen();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        eventsListener = listener;
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpen();

        void onSpinnerDismissed(Spinner dismissedSpinner);
    }
}
