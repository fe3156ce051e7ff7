/*
 * Holds the root RelativeLayout of a dialog together with its title text, message text, cancel
 * button and OK button, so callers reach them as fields instead of looking them up by ID. It only
 * stores what the constructor receives, and getRoot hands back that same root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

public final class DialogButtonsBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final AppCompatButton cancelButton;

    @NonNull
    public final AppCompatButton okButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    public DialogButtonsBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatButton cancelButton, @NonNull AppCompatButton okButton,
            @NonNull TextView titleText, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
