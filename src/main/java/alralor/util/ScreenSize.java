/*
 * Detects the display's real size in landscape order and whether it is wider than 16:9, and caches
 * one ScreenSize per width and height pair.
 */
package alralor.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ScreenSize {
    private static boolean isStandardRatio = true;
    private volatile static Point realSize;
    /**
     * Declared before the size constants because static fields initialize in order, and the
     * constants call getInstance, which needs this map.
     */
    private static Map<Point, ScreenSize> instances = new HashMap<>();
    public static final ScreenSize SIZE_1920_1080 = ScreenSize.getInstance(1920, 1080);
    public static final ScreenSize SIZE_1080_720 = ScreenSize.getInstance(1080, 720);

    public static void detectScreenSize(Context context) {
        Point size = new Point();

        try {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // Display.getRealSize is called by reflection; if any step fails, the size falls back
            // to the display metrics.
            Method methodInfo = Display.class.getMethod("getRealSize", Point.class);
            methodInfo.invoke(windowManager.getDefaultDisplay(), size);
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.x = dm.widthPixels;
            size.y = dm.heightPixels;
        }

        // Swapping makes x the longer side, so a 1080x2340 portrait reading becomes 2340x1080.
        if (size.x < size.y) {
            int temp = size.x;
            size.x = size.y;
            size.y = temp;
        }

        float ratio = size.x * 1.0f / size.y;
        // 1920x1080 gives exactly this ratio and counts as standard; 2340x1080 gives about 2.17
        // and does not.
        if (ratio > 1.7777778F) {
            isStandardRatio = false;
        } else {
            isStandardRatio = true;
        }

        realSize = size;
    }


    public static ScreenSize getInstance(int width, int height) {
        Point size = new Point(width, height);

        // Point compares by x and y, so equal sizes share one instance.
        if (!instances.containsKey(size)) {
            synchronized(ScreenSize.class) {
                if (!instances.containsKey(size)) {
                    instances.put(size, new ScreenSize(width, height));
                }
            }
        }

        return instances.get(size);
    }

    private int width;
    private int height;

    private ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
