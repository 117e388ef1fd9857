/*
 * Sets the text size in pixels, scaled by ScreenAdapter.scaleY; size 30 on a screen 720 pixels
 * high becomes 20 px.
 */
package dalsaria.hangzhou.youmengpushhelper.util;

import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeUtil {
    /**
     * 按屏幕缩放设置文字像素大小
     */
    public static void setTextSize(TextView view, int size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * ScreenAdapter.scaleY);
    }
}
