/*
 * Shows one Pair as a measurement row: first in nameText, second in valueText. The public
 * constructor maps the three tagged views of the layout, and setModel or setVariable with id 12
 * stores the pair and sets dirty bit 0x1. invalidateAll sets 0x2, and executeBindings writes both
 * texts whenever either bit was set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.belravex.LayoutIds;
import kotlin.Pair;

/**
 * Binds layout/item_measurement: one measurement row, its name and its value from a Pair.
 */
public class ItemMeasurementBinding extends ViewDataBinding {
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView valueText;
    /**
     * Read by executeBindings on each pass; a null pair empties both texts.
     */
    @Bindable
    protected Pair<String, String> model;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Starts as -1, but the constructor's invalidateAll sets it to 0x2 before any pass runs.
     */
    public long dirtyFlags = -1L;

    public ItemMeasurementBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    /**
     * Slot 0 is the LinearLayout root and slots 1 and 2 are the two texts; super gets 0 because no
     * observable fields are tracked.
     */
    private ItemMeasurementBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.valueText = (TextView) bindings[2];
        this.valueText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ItemMeasurementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Inflates item_measurement with the default binding component; the cast holds only if
        // that layout maps to this binding.
        return (ItemMeasurementBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_measurement, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public Pair<String, String> getModel() {
        return model;
    }

    public void setModel(@Nullable Pair<String, String> Model) {
        this.model = Model;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Id 12 is accepted and other ids return false. The cast is unchecked, so the Pair's part
     * types are not verified here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (12 == variableId) {
            setModel((Pair<String, String>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Pair<String, String> model = this.model;
        String modelFirst = null;
        String modelSecond = null;
        // Both texts are always set together. For example, the pair ("QT", "400 ms") sets name and
        // value in one pass, while a null model writes null to both.
        if ((dirtyFlags & 0x3L) != 0) {
            if (model != null) {
                modelFirst = model.getFirst();
                modelSecond = model.getSecond();
            }
            TextViewBindingAdapter.setText(this.nameText, modelFirst);
            TextViewBindingAdapter.setText(this.valueText, modelSecond);
        }
    }
}
