/*
 * Stand-in for the touch hook of an analytics SDK that instruments apps. The real SDK records
 * touches on ad views; this plain stand-in does nothing.
 */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

public final class DetectTouchUtils {
    private DetectTouchUtils() {}

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
    }
}
