/*
 * Builds a rounded blue button that holds one centered TextView, and sets it all up in the
 * two-argument constructor: padding, text from XML, background, white text, elevation and
 * clickability. setTitle, getTitle and setTitleColor then act on that TextView only.
 */
package com.norvatra.clinics.doctor.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A rounded, raised button showing one line of text, laid out by {@link SnackbarBehavior} above
 * snackbars. The layout attribute android:text sets its title.
 */
public class FloatingTextButton extends FrameLayout {
    private final TextView titleView;

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // This is 16 dp in pixels. At density 2 it gives 32 px at the sides and 16 px above and
        // below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding / 2, padding, padding / 2);
        if (attrs != null) {
            // A resource reference gives a nonzero id. A literal string gives 0, so its raw value
            // is used instead.
            int textId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            titleView.setText(textId != 0 ? context.getText(textId) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        GradientDrawable background = new GradientDrawable();
        // A 100 dp radius is more than half the height of a one-line button, so the short ends are
        // fully rounded.
        background.setCornerRadius(100 * context.getResources().getDisplayMetrics().density);
        background.setColor(0xFF1565C0);
        setBackground(background);
        titleView.setTextColor(0xFFFFFFFF);
        // 6 dp of elevation, converted to pixels like the padding, gives the button its raised
        // shadow.
        setElevation(6 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
        setFocusable(true);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
