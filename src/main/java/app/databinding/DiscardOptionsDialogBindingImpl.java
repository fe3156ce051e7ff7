/*
 * Concrete binding for the discard-options dialog: it finds the four id'd views and the root
 * ConstraintLayout in an inflated tree and hands them to the abstract parent. The layout binds no
 * variables, so the dirty flags only carry one full-invalidate bit and executeBindings has no
 * values to push into views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public class DiscardOptionsDialogBindingImpl extends DiscardOptionsDialogBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so ids
    // take 1 to 4 and mapBindings is sized 5.
    sViewsWithIds.put(R.id.discardChangesHeaderTv, 1);
    sViewsWithIds.put(R.id.chooseOptionTv, 2);
    sViewsWithIds.put(R.id.discardBtn, 3);
    sViewsWithIds.put(R.id.cancelBtn, 4);
  }
  // dirty flag: bits of bindings that still need to be evaluated
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public DiscardOptionsDialogBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks root once and returns an Object array with each matched view at the slot
    // its tag or its sViewsWithIds entry names.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private DiscardOptionsDialogBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments are positional: slot 4 becomes cancelButton and slot 3 discardButton, so
    // renumbering sViewsWithIds without changing these casts swaps or mistypes fields. The 0 means
    // no observable fields are tracked.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatButton) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatButton) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag mapBindings matched on, so the root no longer looks unbound; setRootTag then
    // attaches this binding to root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag this class uses; requestRebind then schedules executeBindings.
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
      // Resetting the flags is the whole pass, which lets hasPendingBindings return false
      // afterwards.
      mDirtyFlags = 0;
    }
  }
}
