/*
 * Converts a length in dp to pixels by multiplying it by the display density.
 */
package com.ixratra.gunsounds.stungun;

import android.content.Context;

public class DpUtils {
    public static float toPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
