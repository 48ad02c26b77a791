package com.elvovia.ad;

import androidx.annotation.Nullable;

/* Holds the extra views of an ad; a format that has them decides what they do at completion. */
public abstract class ExtraViewController {
    @Nullable public ExtraView firstView;
    @Nullable public ExtraView secondView;

    public abstract void onMovieComplete();
}
