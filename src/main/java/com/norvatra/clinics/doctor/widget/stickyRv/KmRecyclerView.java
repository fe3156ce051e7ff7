/*
 * A RecyclerView that attaches a sticky-header item decoration whenever its adapter is a
 * StickyAdapter.
 */
package com.norvatra.clinics.doctor.widget.stickyRv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import stickyheader.StickyHeaderDecoration;
import stickyheader.StickyAdapter;

public class KmRecyclerView extends RecyclerView {
    /**
     * Null until a StickyAdapter is first set; it is kept so the decoration can be removed on the
     * next adapter change.
     */
    @Nullable
    private StickyHeaderDecoration headerDecoration;

    public KmRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void addStickyDecoration() {
        // The cast holds because setAdapter calls this only after an instanceof check.
        StickyAdapter adapter = (StickyAdapter) getAdapter();
        headerDecoration =
                new StickyHeaderDecoration(adapter);
        addItemDecoration(headerDecoration);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // The check runs after super.setAdapter, so the decoration is built from the adapter
        // actually installed. The previous adapter's decoration is removed first.
        if (headerDecoration != null) removeItemDecoration(headerDecoration);
        if (getAdapter() instanceof StickyAdapter) addStickyDecoration();
    }
}
