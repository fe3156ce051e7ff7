/*
 * Binds a contact view model to a contact detail screen. It places the screen's views into the
 * base binding's fields, and on each rebind it copies the model's e-mail, mobile and name into
 * three text views and hides one row when the e-mail is empty. setViewModel and invalidateAll only
 * set bits in dirtyFlags and ask for a rebind. executeBindings later reads and clears those bits
 * under the object's lock. No observable field is watched, so the texts change only when the view
 * model is set again or everything is invalidated.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.widget.FloatingTextButton;

import contact.form.ContactDetailViewModel;

public class ClinicContactBindingImpl extends TroubleShootingBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views found by id go into slots 5 to 15 of the array that mapBindings fills; mapBindings
        // fills slots 0 to 4 without this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolBarRL, 5);
        sViewsWithIds.put(R.id.clinicContactClose, 6);
        sViewsWithIds.put(R.id.clinicContactMore, 7);
        sViewsWithIds.put(R.id.nameLL, 8);
        sViewsWithIds.put(R.id.phoneLL, 9);
        sViewsWithIds.put(R.id.diffTV1, 10);
        sViewsWithIds.put(R.id.notificationRL, 11);
        sViewsWithIds.put(R.id.notificationIconFL, 12);
        sViewsWithIds.put(R.id.diffTV2, 13);
        sViewsWithIds.put(R.id.contactEdit, 14);
        sViewsWithIds.put(R.id.open_customer_portal_lay, 15);
    }

    /**
     * Bit 0 marks a new view model and bit 1 a full invalidation; the starting -1 lasts only until
     * the constructor's invalidateAll replaces it with 2.
     */
    private long dirtyFlags = -1L;

    public ClinicContactBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 16 is the total slot count: slots 0 to 4 plus the eleven ids mapped above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ClinicContactBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Each slot's cast must match the view type at that position in the layout, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0,
                (ImageView) bindings[6],
                (ImageView) bindings[7],
                (FloatingTextButton) bindings[14],
                (TextView) bindings[4],
                (TextView) bindings[2],
                (TextView) bindings[1],
                (TextView) bindings[10],
                (TextView) bindings[13],
                (LinearLayout) bindings[3],
                (LinearLayout) bindings[8],
                (FrameLayout) bindings[12],
                (RelativeLayout) bindings[11],
                (RelativeLayout) bindings[15],
                (RelativeLayout) bindings[0],
                (LinearLayout) bindings[9],
                (RelativeLayout) bindings[5]);
        // Clears the tags of the views that mapBindings located by tag; setRootTag then ties this
        // binding to root.
        titleText.setTag(null);
        subtitleText.setTag(null);
        bodyText.setTag(null);
        stepHeader.setTag(null);
        rightPanel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable final ContactDetailViewModel viewModel) {
        // The model is stored before the dirty bit is set, so a pass that sees bit 0 also sees the
        // new model; 20 is the same variable id that setVariable accepts.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ContactDetailViewModel viewModel = this.viewModel;
        String contactEmail = null;
        String contactName = null;
        String contactMobile = null;
        int visibility = 0;
        // Mask 0x3 is true for either a new view model or invalidateAll; with a null model every
        // value stays null, so all three texts are cleared and the e-mail row is hidden.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            if (viewModel != null) {
                contactEmail = viewModel.getContactEmail();
                contactName = viewModel.getContactName();
                contactMobile = viewModel.getContactMobile();
            }
            final boolean emailEmpty = TextUtils.isEmpty(contactEmail);
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (emailEmpty) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            // Hide the e-mail row when there is no e-mail
            if (emailEmpty) {
                // Otherwise visibility stays 0, which is View.VISIBLE: any non-empty e-mail leaves
                // the row shown, while a null or zero-length one gives GONE.
                visibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // Field names and content differ: titleText gets the e-mail, subtitleText the mobile
            // and bodyText the name, while stepHeader is the row whose visibility follows the
            // e-mail.
            TextViewBindingAdapter.setText(this.titleText, contactEmail);
            TextViewBindingAdapter.setText(this.subtitleText, contactMobile);
            TextViewBindingAdapter.setText(this.bodyText, contactName);
            this.stepHeader.setVisibility(visibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, means executeBindings still has work to do.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any earlier bit is replaced by bit 1, which the 0x3 mask
            // in executeBindings still treats as a full refresh.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Nothing is registered for observation, so no field change ever needs handling.
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Any other id returns false so the caller knows this binding has no such variable; a
        // value of the wrong type throws ClassCastException.
        if (20 == variableId) {
            setViewModel((ContactDetailViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}
