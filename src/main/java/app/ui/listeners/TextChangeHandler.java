/*
 * Relays data-binding text-change events to a TextChangeCallback along with the position fixed at
 * construction, so one callback can tell which bound field changed; start, before and count pass
 * through unchanged.
 */
package app.ui.listeners;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class TextChangeHandler implements TextViewBindingAdapter.OnTextChanged
{
    public interface TextChangeCallback
    {
        void onTextChange(int position, CharSequence s, int start, int before, int count);
    }

    final TextChangeCallback callback;
    final int position;

    public TextChangeHandler(TextChangeCallback callback, int position)
    {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        this.callback.onTextChange(this.position, s, start, before, count);
    }
}
