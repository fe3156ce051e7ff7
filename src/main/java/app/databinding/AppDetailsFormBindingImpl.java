/*
 * Holds the views of a form with notification-status, package-name, receiver, intent-action and
 * test sections, and passes them to the ClinicContactLayoutBinding base. A static table gives each
 * view id a slot in a 32-entry array. The constructor fills that array from the root and hands
 * each slot, cast to its widget type, to the base constructor. No variables or observed fields are
 * bound, so the dirty-flag cycle only records that a rebind is pending: invalidateAll sets a bit,
 * requestRebind schedules the pass, and executeBindings clears the flags without touching any
 * view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public class AppDetailsFormBindingImpl extends ClinicContactLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each view id gets a slot in the bindings array. Slot 0 is kept for the root layout, so
        // mapped slots run from 1 to 31.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.share_report_header, 2);
        sViewsWithIds.put(R.id.button_back, 3);
        sViewsWithIds.put(R.id.layout_app_notification_status, 4);
        sViewsWithIds.put(R.id.iv_warning, 5);
        sViewsWithIds.put(R.id.tv_notification_status, 6);
        sViewsWithIds.put(R.id.tv_enable_app_notification_hint, 7);
        sViewsWithIds.put(R.id.layout_fetch_notification_settings, 8);
        sViewsWithIds.put(R.id.tv_warning_api_error, 9);
        sViewsWithIds.put(R.id.iv_reload, 10);
        sViewsWithIds.put(R.id.pb_fetch_api, 11);
        sViewsWithIds.put(R.id.report_sharing_text, 12);
        sViewsWithIds.put(R.id.tv_report_share_status, 13);
        sViewsWithIds.put(R.id.tv_description, 14);
        sViewsWithIds.put(R.id.layout_editable, 15);
        sViewsWithIds.put(R.id.header_app_details, 16);
        sViewsWithIds.put(R.id.enter_app_data_layout, 17);
        sViewsWithIds.put(R.id.textInputLayout, 18);
        sViewsWithIds.put(R.id.et_package_name, 19);
        sViewsWithIds.put(R.id.choose_app, 20);
        sViewsWithIds.put(R.id.tv_receiver_title, 21);
        sViewsWithIds.put(R.id.tv_receiver_name, 22);
        sViewsWithIds.put(R.id.tv_action_intent_title, 23);
        sViewsWithIds.put(R.id.tv_intent_action_name, 24);
        sViewsWithIds.put(R.id.checkbox_accept, 25);
        sViewsWithIds.put(R.id.button_switch, 26);
        sViewsWithIds.put(R.id.view_divider, 27);
        sViewsWithIds.put(R.id.test_layout_header, 28);
        sViewsWithIds.put(R.id.textInputLayout_unique_id, 29);
        sViewsWithIds.put(R.id.et_unique_id, 30);
        sViewsWithIds.put(R.id.button_test, 31);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Every bit is set at creation, so hasPendingBindings reports true even before the
     * constructor's invalidateAll narrows this to a single bit.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public AppDetailsFormBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 32 must cover the highest slot in sViewsWithIds (31) plus the root at slot
        // 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private AppDetailsFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. For example, button_back
        // in slot 3 goes first as the Button, and button_switch in slot 26 goes second as a
        // TextView. The 0 is the number of observed local fields, which is why onFieldChange never
        // reacts.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[31]
            , (android.widget.CheckBox) bindings[25]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[17]
            , (com.google.android.material.textfield.TextInputEditText) bindings[19]
            , (com.google.android.material.textfield.TextInputEditText) bindings[30]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ScrollView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[28]
            , (com.google.android.material.textfield.TextInputLayout) bindings[18]
            , (com.google.android.material.textfield.TextInputLayout) bindings[29]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[27]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's tag so that setRootTag can then attach this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that the first pass is scheduled once the views are mapped.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // invalidateAll, hasPendingBindings and executeBindings each lock on this object whenever
        // they read or write mDirtyFlags.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables: every id is reported as accepted, and nothing is
        // stored.
        boolean variableSet = true;
          return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flags is the whole pass.
            // hasPendingBindings then returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
