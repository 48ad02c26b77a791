package com.elvovia.ad.internal.ad.format_config;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.fullscreen.BasicFullscreenConfig;

public final class FormatConfig {
    /**
     * Either field may be null. AdActivity reads only fullscreenConfig.
     */
    @Nullable public final ViewThroughConfig viewThroughConfig;

    /* The fullscreen layout of this format; a FullscreenConfig adds the sound button. */
    @Nullable public final BasicFullscreenConfig fullscreenConfig;

    public FormatConfig(@Nullable ViewThroughConfig viewThroughConfig, @Nullable BasicFullscreenConfig fullscreenConfig) {
        this.viewThroughConfig = viewThroughConfig;
        this.fullscreenConfig = fullscreenConfig;
    }
}
