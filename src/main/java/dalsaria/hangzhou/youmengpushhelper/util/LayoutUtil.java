/*
 * Builds RelativeLayout params placed at (x, y) through the top and left margins, scaled by
 * ScreenAdapter when scale is true.
 */
package dalsaria.hangzhou.youmengpushhelper.util;

import android.widget.RelativeLayout;

public class LayoutUtil {
    /**
     * 位于(x, y)的布局参数；scale为true时按屏幕缩放，WRAP_CONTENT和FILL_PARENT不变
     */
    public static RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height, boolean scale) {
        float ratioX = scale ? ScreenAdapter.scaleX : 1;
        float ratioY = scale ? ScreenAdapter.scaleY : 1;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width < 0 ? width : (int) (width * ratioX), height < 0 ? height : (int) (height * ratioY));
        params.setMargins((int) (x * ratioX), (int) (y * ratioY), 0, 0);
        return params;
    }
}
