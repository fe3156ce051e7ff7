/*
 * Exposes the three views of a confirmation dialog, a message text and two buttons, and inflates
 * that dialog's layout. inflate hands the default data binding component to inflateWithComponent,
 * which inflates R.layout.lvef_confirmation_dialog and casts the result, so the binding created
 * for that layout must be a subclass of this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public abstract class ConfirmationDialogBaseBinding extends ViewDataBinding  {
    // views
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button okButton;


    /**
     * Subclasses find the views in the inflated layout and pass them in; localFieldCount goes
     * straight to ViewDataBinding.
     */
    protected ConfirmationDialogBaseBinding(Object o, View root, int localFieldCount,
                                        @NonNull Button cancelButton,
                                        @NonNull TextView messageText,
                                        @NonNull Button okButton
    ) {
        super(o, root, localFieldCount);
        this.cancelButton = cancelButton;
        this.messageText = messageText;
        this.okButton = okButton;
    }

    @NonNull
    public static ConfirmationDialogBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ConfirmationDialogBaseBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable Object dataBindingComponent) {
        // A null parent with attachToParent false leaves the root view detached, so the caller
        // must add it to a window or container itself.
        return (ConfirmationDialogBaseBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.lvef_confirmation_dialog, null, false, dataBindingComponent);
    }
}
