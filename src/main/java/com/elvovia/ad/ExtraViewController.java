package com.elvovia.ad;

import android.view.View;

import androidx.annotation.Nullable;

/* The extra views of an ad that the app shows beside it: the first while the movie plays, the second once it completes. */
public final class ExtraViewController {
    @Nullable public final ExtraView firstView;
    @Nullable public final ExtraView secondView;

    public ExtraViewController(@Nullable ExtraView firstView, @Nullable ExtraView secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
        if (secondView != null) {
            // The second view stays hidden until onMovieComplete.
            secondView.content.layoutView.layouter.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Either view may be null. Calling this again changes nothing further.
     */
    public void onMovieComplete() {
        if (firstView != null) {
            firstView.content.layoutView.layouter.rootView.setVisibility(View.GONE);
        }
        if (secondView != null) {
            secondView.content.layoutView.layouter.rootView.setVisibility(View.VISIBLE);
        }
    }
}
