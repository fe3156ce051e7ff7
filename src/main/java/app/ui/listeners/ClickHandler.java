/*
 * Forwards view clicks to a ClickCallback together with the position fixed at construction, so one
 * callback can tell which item fired.
 */
package app.ui.listeners;

import android.view.View;

public final class ClickHandler implements View.OnClickListener
{
    public interface ClickCallback
    {
        void onClicked(int position, View view);
    }

    final ClickCallback callback;
    final int position;

    public ClickHandler(ClickCallback callback, int position)
    {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        this.callback.onClicked(this.position, v);
    }
}
