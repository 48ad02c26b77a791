package com.elvovia.ad.internal.ad.format_config;

/* action is a ViewThroughActions value. */
public final class ViewThroughConfig {
    /**
     * A value unknown to ViewThroughActions.ordinalOf counts as NONE.
     */
    public final int action;

    public ViewThroughConfig(int action) {
        this.action = action;
    }
}
