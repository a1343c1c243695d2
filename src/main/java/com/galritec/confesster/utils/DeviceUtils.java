/*
 * Reports the pixel width and height of the default display for a Context. Both getters look up
 * the display through the window service.
 */
package com.galritec.confesster.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class DeviceUtils {

    @SuppressWarnings("deprecation")
    public static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    public static int getDisplayWidth(Context context) {
        Display display = getDisplay(context);

        Point point = new Point();
        // getSize fills the Point in place. The size leaves out some system decoration, so it can
        // be smaller than the physical screen.
        display.getSize(point);
        return point.x;
    }

    public static int getDisplayHeight(Context context) {
        Display display = getDisplay(context);

        Point point = new Point();
        display.getSize(point);
        return point.y;
    }


}
