/*
 * Gives typed access to the many views of one form screen: buttons, check boxes, edit texts, image
 * buttons and images, container layouts, input wrappers, lists, scroll views, texts and an
 * included footer binding. Each is a public final field filled once by the constructor, which
 * stores its arguments without lookups or checks. getRoot exposes the outer RelativeLayout as the
 * view to attach to a window or parent. The class adds no listeners, adapters or state of its own,
 * so all behaviour comes from the code that uses these fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The class is final and its fields are public final, so the set of views is fixed once it is
 * constructed. Adding a view means adding a field, a constructor parameter and an assignment
 * together.
 */
public final class FormLayoutBinding implements ViewBinding {
    /**
     * This is the same object that getRoot returns. The constructor does not check that the other
     * views are its descendants.
     */
    @NonNull
    public final RelativeLayout rootView;

    /**
     * This class attaches no click listeners, so each AppCompatButton does nothing on tap until a
     * caller sets one.
     */
    @NonNull
    public final AppCompatButton primaryButton;

    @NonNull
    public final AppCompatButton secondaryButton;

    @NonNull
    public final ImageButton leftIconButton;

    @NonNull
    public final ImageButton rightIconButton;

    @NonNull
    public final ImageButton centerIconButton;

    @NonNull
    public final AppCompatButton wideButton;

    @NonNull
    public final AppCompatButton confirmButton;

    /**
     * Only the widgets are held, and this class keeps no copy of their checked state. Read and
     * write it on each AppCompatCheckBox directly.
     */
    @NonNull
    public final AppCompatCheckBox checkBoxFirst;

    @NonNull
    public final AppCompatCheckBox checkBoxSecond;

    @NonNull
    public final AppCompatCheckBox checkBoxThird;

    @NonNull
    public final AppCompatCheckBox checkBoxFourth;

    /**
     * getText() on these returns an Editable that keeps changing as the user types, so call
     * toString() on it before storing the value.
     */
    @NonNull
    public final AppCompatEditText editTextFirst;

    @NonNull
    public final AppCompatEditText editTextSecond;

    @NonNull
    public final AppCompatEditText editTextThird;

    /**
     * ImageButton is clickable and focusable by default, unlike the ImageView fields below, so tap
     * handlers belong on these buttons.
     */
    @NonNull
    public final ImageButton imageButtonFirst;

    @NonNull
    public final ImageButton imageButtonSecond;

    @NonNull
    public final ImageButton imageButtonThird;

    @NonNull
    public final ImageButton imageButtonFourth;

    @NonNull
    public final ImageButton imageButtonFifth;

    @NonNull
    public final ImageButton imageButtonSixth;

    @NonNull
    public final ImageButton imageButtonSeventh;

    @NonNull
    public final ImageView imageViewFirst;

    @NonNull
    public final ImageView imageViewSecond;

    @NonNull
    public final ImageView imageViewThird;

    @NonNull
    public final ImageView imageViewFourth;

    /**
     * Container layouts are exposed too, so a caller can show or hide a whole group with one
     * setVisibility call. Their children stay reachable through their own fields.
     */
    @NonNull
    public final RelativeLayout relativeLayoutFirst;

    @NonNull
    public final ConstraintLayout constraintLayoutFirst;

    /**
     * These TextInputLayout wrappers hold the hint and error text for an input field. Set those on
     * the wrapper, not on the edit text inside it.
     */
    @NonNull
    public final TextInputLayout inputLayoutFirst;

    @NonNull
    public final TextInputLayout inputLayoutSecond;

    @NonNull
    public final TextInputLayout inputLayoutThird;

    @NonNull
    public final ConstraintLayout constraintLayoutSecond;

    @NonNull
    public final ConstraintLayout constraintLayoutThird;

    @NonNull
    public final ConstraintLayout constraintLayoutFourth;

    @NonNull
    public final RelativeLayout relativeLayoutSecond;

    @NonNull
    public final RelativeLayout relativeLayoutThird;

    /**
     * Seven RecyclerViews are exposed as plain views. This class sets no adapter or layout manager
     * on them, and a RecyclerView shows no items until it has both.
     */
    @NonNull
    public final RecyclerView listFirst;

    @NonNull
    public final RecyclerView listSecond;

    @NonNull
    public final RecyclerView listThird;

    @NonNull
    public final RecyclerView listFourth;

    @NonNull
    public final RecyclerView listFifth;

    @NonNull
    public final RecyclerView listSixth;

    @NonNull
    public final RecyclerView listSeventh;

    /**
     * A NestedScrollView accepts only one direct child, so content added at run time must go into
     * that child, not into the scroll view itself.
     */
    @NonNull
    public final NestedScrollView scrollViewFirst;

    @NonNull
    public final NestedScrollView scrollViewSecond;

    @NonNull
    public final TextView textViewFirst;

    @NonNull
    public final TextView textViewSecond;

    @NonNull
    public final TextView textViewThird;

    @NonNull
    public final TextView textViewFourth;

    @NonNull
    public final TextView textViewFifth;

    @NonNull
    public final TextView textViewSixth;

    @NonNull
    public final TextView textViewSeventh;

    @NonNull
    public final TextView textViewEighth;

    /**
     * This is a FooterBinding for an included layout, so reach the footer's views through its
     * fields rather than by searching rootView.
     */
    @NonNull
    public final FooterBinding includedBinding;

    /**
     * The argument list is long and positional, and many neighbours share a type. Swapping two
     * TextViews or two RecyclerViews still compiles but binds the wrong widget to a field.
     */
    public FormLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatButton primaryButton, @NonNull AppCompatButton secondaryButton,
            @NonNull ImageButton leftIconButton, @NonNull ImageButton rightIconButton,
            @NonNull ImageButton centerIconButton, @NonNull AppCompatButton wideButton,
            @NonNull AppCompatButton confirmButton, @NonNull AppCompatCheckBox checkBoxFirst,
            @NonNull AppCompatCheckBox checkBoxSecond, @NonNull AppCompatCheckBox checkBoxThird,
            @NonNull AppCompatCheckBox checkBoxFourth, @NonNull AppCompatEditText editTextFirst,
            @NonNull AppCompatEditText editTextSecond, @NonNull AppCompatEditText editTextThird,
            @NonNull ImageButton imageButtonFirst, @NonNull ImageButton imageButtonSecond,
            @NonNull ImageButton imageButtonThird, @NonNull ImageButton imageButtonFourth,
            @NonNull ImageButton imageButtonFifth, @NonNull ImageButton imageButtonSixth,
            @NonNull ImageButton imageButtonSeventh, @NonNull ImageView imageViewFirst,
            @NonNull ImageView imageViewSecond, @NonNull ImageView imageViewThird,
            @NonNull ImageView imageViewFourth, @NonNull RelativeLayout relativeLayoutFirst,
            @NonNull ConstraintLayout constraintLayoutFirst, @NonNull TextInputLayout inputLayoutFirst,
            @NonNull TextInputLayout inputLayoutSecond, @NonNull TextInputLayout inputLayoutThird,
            @NonNull ConstraintLayout constraintLayoutSecond,
            @NonNull ConstraintLayout constraintLayoutThird,
            @NonNull ConstraintLayout constraintLayoutFourth,
            @NonNull RelativeLayout relativeLayoutSecond, @NonNull RelativeLayout relativeLayoutThird,
            @NonNull RecyclerView listFirst, @NonNull RecyclerView listSecond,
            @NonNull RecyclerView listThird, @NonNull RecyclerView listFourth,
            @NonNull RecyclerView listFifth, @NonNull RecyclerView listSixth,
            @NonNull RecyclerView listSeventh, @NonNull NestedScrollView scrollViewFirst,
            @NonNull NestedScrollView scrollViewSecond, @NonNull TextView textViewFirst,
            @NonNull TextView textViewSecond, @NonNull TextView textViewThird, @NonNull TextView textViewFourth,
            @NonNull TextView textViewFifth, @NonNull TextView textViewSixth, @NonNull TextView textViewSeventh,
            @NonNull TextView textViewEighth, @NonNull FooterBinding includedBinding) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.leftIconButton = leftIconButton;
        this.rightIconButton = rightIconButton;
        this.centerIconButton = centerIconButton;
        this.wideButton = wideButton;
        this.confirmButton = confirmButton;
        this.checkBoxFirst = checkBoxFirst;
        this.checkBoxSecond = checkBoxSecond;
        this.checkBoxThird = checkBoxThird;
        this.checkBoxFourth = checkBoxFourth;
        this.editTextFirst = editTextFirst;
        this.editTextSecond = editTextSecond;
        this.editTextThird = editTextThird;
        this.imageButtonFirst = imageButtonFirst;
        this.imageButtonSecond = imageButtonSecond;
        this.imageButtonThird = imageButtonThird;
        this.imageButtonFourth = imageButtonFourth;
        this.imageButtonFifth = imageButtonFifth;
        this.imageButtonSixth = imageButtonSixth;
        this.imageButtonSeventh = imageButtonSeventh;
        this.imageViewFirst = imageViewFirst;
        this.imageViewSecond = imageViewSecond;
        this.imageViewThird = imageViewThird;
        this.imageViewFourth = imageViewFourth;
        this.relativeLayoutFirst = relativeLayoutFirst;
        this.constraintLayoutFirst = constraintLayoutFirst;
        this.inputLayoutFirst = inputLayoutFirst;
        this.inputLayoutSecond = inputLayoutSecond;
        this.inputLayoutThird = inputLayoutThird;
        this.constraintLayoutSecond = constraintLayoutSecond;
        this.constraintLayoutThird = constraintLayoutThird;
        this.constraintLayoutFourth = constraintLayoutFourth;
        this.relativeLayoutSecond = relativeLayoutSecond;
        this.relativeLayoutThird = relativeLayoutThird;
        this.listFirst = listFirst;
        this.listSecond = listSecond;
        this.listThird = listThird;
        this.listFourth = listFourth;
        this.listFifth = listFifth;
        this.listSixth = listSixth;
        this.listSeventh = listSeventh;
        this.scrollViewFirst = scrollViewFirst;
        this.scrollViewSecond = scrollViewSecond;
        this.textViewFirst = textViewFirst;
        this.textViewSecond = textViewSecond;
        this.textViewThird = textViewThird;
        this.textViewFourth = textViewFourth;
        this.textViewFifth = textViewFifth;
        this.textViewSixth = textViewSixth;
        this.textViewSeventh = textViewSeventh;
        this.textViewEighth = textViewEighth;
        this.includedBinding = includedBinding;
    }

    /**
     * Returns rootView typed as View, as ViewBinding requires, so it is the object to attach to a
     * window or parent.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
