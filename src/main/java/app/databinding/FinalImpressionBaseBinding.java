/*
 * Holds four views of the final impression layout: a PDF report action text, a timestamp text, a
 * WebView and a MaxHeightLinearLayout container. A subclass finds them in the inflated layout and
 * passes them to the constructor, which assigns each final field once.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.widget.MaxHeightLinearLayout;

public abstract class FinalImpressionBaseBinding extends ViewDataBinding{

    /**
     * Subclasses must follow this parameter order; the two TextViews share a type, so mixing them
     * up would not fail a cast.
     */
    protected FinalImpressionBaseBinding(Object o, View root, int localFieldCount,
                                     @NonNull TextView actionViewPdfReport,
                                     @NonNull TextView finalImpressionTimestamp,
                                     @NonNull WebView finalImpressionWeb,
                                     @NonNull MaxHeightLinearLayout tempContainer) {
        super(o, root, localFieldCount);
        this.actionViewPdfReport = actionViewPdfReport;
        this.finalImpressionTimestamp = finalImpressionTimestamp;
        this.finalImpressionWeb = finalImpressionWeb;
        this.tempContainer = tempContainer;
    }

    @NonNull
    public final TextView actionViewPdfReport;
    @NonNull
    public final TextView finalImpressionTimestamp;
    @NonNull
    public final WebView finalImpressionWeb;
    @NonNull
    public final MaxHeightLinearLayout tempContainer;
}
