/*
 * Inflates one summary row, confirms that nine views with required IDs exist under its root, and
 * keeps the root RelativeLayout, two buttons and two text views. The static inflate may add the
 * row to a ConstraintLayout parent first, then walks the IDs in a fixed order inside a labeled
 * block. The first ID that is not found stops the walk and causes a NullPointerException that
 * names that ID's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.belravex.IdResources;
import app.belravex.LayoutIds;

public final class SummaryRowBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final AppCompatButton firstButton;

    @NonNull
    public final AppCompatButton secondButton;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    public SummaryRowBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatButton firstButton, @NonNull AppCompatButton secondButton,
            @NonNull TextView firstText, @NonNull TextView secondText) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is passed to inflate only to build layout params for the row. Because attachToRoot is
     * false, a non-null parent receives the row through the explicit addView that follows.
     */
    @NonNull
    public static SummaryRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ConstraintLayout parent) {
        View root = inflater.inflate(LayoutIds.summaryRow, parent, false);
        // The row is added to parent before any lookup. If a required view turns out to be
        // missing, the exception is thrown with the row already among parent's children.
        if (parent != null) {
            parent.addView(root);
        }
        // id always holds the ID of the most recent lookup, and that ID is what the failure
        // message names. For example, if firstButton is found but secondButton is not, id equals
        // IdResources.secondButton when the block is left.
        int id;

        // A break out of this labeled block skips the return and falls through to the exception.
        // Only a run in which every lookup is non-null returns a binding.
        missingId: {
            id = IdResources.firstButton;
            AppCompatButton firstButton = ViewBindings.findChildViewById(root, id);
            if (firstButton == null) {
                break missingId;
            }

            id = IdResources.secondButton;
            AppCompatButton secondButton = ViewBindings.findChildViewById(root, id);
            if (secondButton == null) {
                break missingId;
            }

            id = IdResources.rowContainer;
            LinearLayout rowContainer = ViewBindings.findChildViewById(root, id);
            if (rowContainer == null) {
                break missingId;
            }

            id = IdResources.rowLayout;
            ConstraintLayout rowLayout = ViewBindings.findChildViewById(root, id);
            if (rowLayout == null) {
                break missingId;
            }

            id = IdResources.firstText;
            TextView firstText = ViewBindings.findChildViewById(root, id);
            if (firstText == null) {
                break missingId;
            }

            id = IdResources.hiddenFirst;
            TextView hiddenFirst = ViewBindings.findChildViewById(root, id);
            if (hiddenFirst == null) {
                break missingId;
            }

            id = IdResources.hiddenSecond;
            TextView hiddenSecond = ViewBindings.findChildViewById(root, id);
            if (hiddenSecond == null) {
                break missingId;
            }

            id = IdResources.hiddenThird;
            TextView hiddenThird = ViewBindings.findChildViewById(root, id);
            if (hiddenThird == null) {
                break missingId;
            }

            id = IdResources.secondText;
            TextView secondText = ViewBindings.findChildViewById(root, id);
            if (secondText == null) {
                break missingId;
            }

            // The cast requires the layout's top view to be a RelativeLayout. Any other type
            // throws ClassCastException here, after every ID check has already passed.
            return new SummaryRowBinding((RelativeLayout) root, firstButton, secondButton,
                    firstText, secondText);
        }
        // getResourceName turns the numeric ID into its full resource name, so the message names
        // the missing view instead of giving a bare number.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
