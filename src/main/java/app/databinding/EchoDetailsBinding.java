/*
 * Binds the echo details layout, a tab layout, a drop shadow view and a view pager, with no
 * variables or expressions. The public constructor maps four slots by id. The private constructor
 * passes slot 2 as a plain View, slot 1 as the TabLayout and slot 3 as the ViewPager to
 * TabbedPagerBinding, and keeps slot 0 as the root LinearLayout. dirtyFlags tracks only a pending
 * rebind: invalidateAll sets it to 1 and requests one, executeBindings clears it, and setVariable
 * stores nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvatra.clinics.doctor.R;

public class EchoDetailsBinding extends TabbedPagerBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdIndexes;

    static {
        includedLayouts = null;
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.echoDetailsTabLayout, 1);
        viewIdIndexes.put(R.id.dropShadow, 2);
        viewIdIndexes.put(R.id.echoDetailsViewPager, 3);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;


    public EchoDetailsBinding(@Nullable DataBindingComponent  bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4,
                includedLayouts, viewIdIndexes));

    }
    private EchoDetailsBinding(DataBindingComponent  bindingComponent,
                                 View root, Object[] bindings) {
        // Argument order follows TabbedPagerBinding's constructor, not slot order; swapping the
        // TabLayout and ViewPager slots would make a cast throw at construction.
        super(bindingComponent
                , root
                , 0
                , (View) bindings[2]
                , (TabLayout) bindings[1]
                , (ViewPager) bindings[3]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared after mapping, and setRootTag then records this binding on
        // root.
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
        boolean variableSet = true;
        return variableSet;
    }
}
