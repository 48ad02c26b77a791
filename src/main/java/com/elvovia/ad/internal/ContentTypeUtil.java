package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

public final class ContentTypeUtil {
    // 0 for "text", 1 for "image", -1 for any other content type.
    public static int toIndex(@NonNull String contentType) {
        // Matching is case-sensitive, so "Image" gives -1.
        switch (contentType) {
            case "text":
                return 0;
            case "image":
                return 1;
            default:
                return -1;
        }
    }
}
