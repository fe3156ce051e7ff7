/*
 * Abstract data-binding base for a layout with one TextView. The constructor stores that view in a
 * final field, and the bindable text value is assigned by subclasses and read back through
 * getText.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding extends ViewDataBinding {

    // bound data
    @Bindable
    protected String text;

    @NonNull
    public final TextView label;

    protected SingleTextBinding(Object bindingComponent, View root, int localFieldCount, TextView label) {
        super(bindingComponent, root, localFieldCount);
        this.label = label;
    }

    @Nullable
    public String getText() {
        return text;
    }
}
