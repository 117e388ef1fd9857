/*
 * Holds the scale factors used by LayoutUtil and TextSizeUtil; they stay 1 until init is called.
 */
package dalsaria.hangzhou.youmengpushhelper.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸相对1920×1080设计尺寸的缩放比例
 */
public class ScreenAdapter {
    public static float scaleX = 1;
    public static float scaleY = 1;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, a 1280×720 screen gives about 0.667 on both axes.
        scaleX = metrics.widthPixels / 1920f;
        scaleY = metrics.heightPixels / 1080f;
    }
}
