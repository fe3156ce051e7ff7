/*
 * Concrete binding for the final impression layout, which has no variables or expressions. The
 * public constructor maps five slots, the root at 0 and four ids at 1 to 4. The private
 * constructor hands them to FinalImpressionBaseBinding in reverse slot order. dirtyFlags only
 * marks a pending rebind: invalidateAll sets it to 1 and requests one, and executeBindings clears
 * it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.widget.MaxHeightLinearLayout;

public class FinalImpressionBinding extends FinalImpressionBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdIndexes;

    static {
        includedLayouts = null;
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.temp, 1);
        viewIdIndexes.put(R.id.finalImpressionWeb, 2);
        viewIdIndexes.put(R.id.finalImpressionTimestampTV, 3);
        viewIdIndexes.put(R.id.actionViewPdfReport, 4);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Starts at -1 so a rebind counts as pending until the first executeBindings.
     */
    private long dirtyFlags = -1L;



    public FinalImpressionBinding(@Nullable DataBindingComponent  bindingComponent, @NonNull View root) {
        // The array has 5 slots: the root plus the four ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,
                includedLayouts, viewIdIndexes));
    }
    private FinalImpressionBinding(DataBindingComponent  bindingComponent,
                            View root, Object[] bindings) {
        // Slots go in reverse: slot 4 becomes actionViewPdfReport, 3 the timestamp, 2 the WebView
        // and 1 the container. Exchanging slots 3 and 4 would still pass both casts and silently
        // swap the two text views.
        super(bindingComponent
                , root
                , 0
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (WebView) bindings[2]
                , (MaxHeightLinearLayout) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {

        // Returns true for any id without storing anything.
        return true;
    }
}
