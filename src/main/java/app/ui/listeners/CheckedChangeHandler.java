/*
 * Forwards a compound button's checked-change event to a callback together with the position fixed
 * at construction, so one callback can serve many buttons and tell them apart.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener
{
    public interface CheckedCallback
    {
        void onChecked(int position, CompoundButton buttonView, boolean isChecked);
    }

    final CheckedCallback callback;
    final int position;

    public CheckedChangeHandler(CheckedCallback callback, int position)
    {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        this.callback.onChecked(this.position, buttonView, isChecked);
    }
}
