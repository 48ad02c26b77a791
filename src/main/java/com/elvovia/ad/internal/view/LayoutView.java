package com.elvovia.ad.internal.view;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.layouter.Layouter;

/* An ad's layout shown over the movie. */
public final class LayoutView {
    /**
     * Final and set once, so this layout keeps the same layouter for its whole life.
     */
    @NonNull public final Layouter layouter;

    public LayoutView(@NonNull Layouter layouter) {
        this.layouter = layouter;
    }
}
