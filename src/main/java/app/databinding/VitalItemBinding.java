/*
 * Shows one VitalItem as a card with an icon and three texts: title, value and unit. The item
 * arrives through setVitalItem, either directly or through setVariable with id 21. The setter
 * stores the item, sets bit 0x1 in dirtyFlags, notifies property 21 and requests a rebind.
 * executeBindings then takes and clears the flags under the lock. When bit 0x1 or the
 * invalidateAll bit 0x2 is set, it copies the item's icon resource and strings into the views. The
 * constructor calls invalidateAll, so the first pass runs even before any item is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.VitalItem;

public class VitalItemBinding extends ItemVitalsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdIndexes;
    static {
        includedLayouts = null;
        viewIdIndexes = new SparseIntArray();
        // Only views without expressions are listed by id. Slots 1 to 4 hold the icon and text
        // views, which mapBindings finds by their binding tags. The highest slot is 8, so 9 slots
        // are mapped.
        viewIdIndexes.put(R.id.vitalsParentLl, 5);
        viewIdIndexes.put(R.id.editVitalsBtn, 6);
        viewIdIndexes.put(R.id.editImg, 7);
        viewIdIndexes.put(R.id.emptyView, 8);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * -1 sets every bit, so hasPendingBindings is true before the constructor's invalidateAll sets
     * the flags to 2.
     */
    private long dirtyFlags = -1;


    public VitalItemBinding(@Nullable DataBindingComponent  bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9,
                includedLayouts, viewIdIndexes));

    }
    private VitalItemBinding(DataBindingComponent  bindingComponent,
                                 View root, Object[] bindings) {
        // Arguments follow ItemVitalsBinding's constructor order, not slot order: first slots 7, 6
        // and 8 from the id list, then tagged slots 1, 2, 4 and 3.
        super(bindingComponent
                , root
                , 0
                , (ImageView) bindings[7]
                , (ConstraintLayout) bindings[6]
                , (View) bindings[8]
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (CardView) bindings[5]
        );


        // Tags on the four expression views are cleared once mapping has used them to find the
        // views.
        this.vitalIcon.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.vitalTitle.setTag(null);
        this.vitalUnit.setTag(null);
        this.vitalValue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void setVitalItem(@Nullable VitalItem vitalItem) {
        this.vitalItem = vitalItem;
        synchronized(this) {
            // The OR keeps a pending invalidateAll bit 0x2 alongside the item bit.
            dirtyFlags |= 0x1l;
        }
        // 21 is the binding id of the vital item variable
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and reset in one locked step, so a setVitalItem during the pass sets them
        // again and schedules another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        VitalItem vitalItemJava = vitalItem;

        int vitalItemIcon = 0;
        java.lang.String vitalItemValue = null;
        java.lang.String vitalItemTitle = null;
        java.lang.String vitalItemUnit = null;

        // The mask 0x3 covers both causes. After the constructor the flags are 2, and 2 & 3 is 2,
        // so the views are written even with no item.
        if ((dirtyFlags & 0x3l) != 0) {
            // With a null item the views get icon resource 0 and null texts.
            if(vitalItemJava !=null){
                vitalItemIcon = vitalItemJava.getIcon();
                vitalItemValue = vitalItemJava.getValue();
                vitalItemTitle = vitalItemJava.getTitle();
                vitalItemUnit = vitalItemJava.getUnit();
            }
        }
        if ((dirtyFlags & 0x3l) != 0) {
            this.vitalIcon.setImageResource(vitalItemIcon);
            TextViewBindingAdapter.setText(this.vitalTitle, vitalItemTitle);
            TextViewBindingAdapter.setText(this.vitalUnit, vitalItemUnit);
            TextViewBindingAdapter.setText(this.vitalValue, vitalItemValue);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 21 is the same id that setVitalItem notifies.
        if (21 == variableId) {
            setVitalItem((VitalItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
