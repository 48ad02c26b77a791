package com.elvovia.ad.internal.ad.format_config;

import androidx.annotation.Nullable;

public final class FormatConfig {
    @Nullable public final ViewThroughConfig viewThroughConfig;

    public FormatConfig(@Nullable ViewThroughConfig viewThroughConfig) {
        this.viewThroughConfig = viewThroughConfig;
    }
}
