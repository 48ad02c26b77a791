package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.LayoutView;

/* A view shown beside the ad, with its own layout. */
public final class ExtraView {
    @NonNull public final Content content;

    public ExtraView(@NonNull Content content) {
        this.content = content;
    }

    /**
     * Holds the layout view whose layouter's rootView ExtraViewController shows and hides.
     */
    public static final class Content {
        @NonNull public final LayoutView layoutView;

        public Content(@NonNull LayoutView layoutView) {
            this.layoutView = layoutView;
        }
    }
}
