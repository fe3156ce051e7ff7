/*
 * Declares the bound views of the bottom_sheet_installed_apps layout, a RecyclerView and a title
 * TextView, and inflates that layout through the data binding runtime. The three-argument inflate
 * delegates to the four-argument one, passing the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.R;

public abstract class BottomSheetInstalledAppsBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView rvInstalledApps;
    @NonNull
    public final TextView titleTv;

    protected BottomSheetInstalledAppsBinding(final Object bindingComponent, final View root, final int localFieldCount,
                                              final RecyclerView rvInstalledApps, final TextView titleTv) {
        super(bindingComponent, root, localFieldCount);
        this.rvInstalledApps = rvInstalledApps;
        this.titleTv = titleTv;
    }

    @NonNull
    public static BottomSheetInstalledAppsBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attach) {
        // DataBindingUtil returns whatever component was installed as the default, or null if none
        // was.
        return inflate(inflater, root, attach, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static BottomSheetInstalledAppsBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attach, @Nullable final Object bindingComponent) {
        // The cast holds only when the binding created for this layout extends this class; attach
        // decides whether the inflated view is added to root.
        return (BottomSheetInstalledAppsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.bottom_sheet_installed_apps, root, attach, bindingComponent);
    }
}
