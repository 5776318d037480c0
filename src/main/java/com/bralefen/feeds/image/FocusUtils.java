/*
 * Turns an image's pixel size into a clamped width-to-height ratio, then turns that ratio into
 * fixed pixel dimensions for requesting a single displayed image.
 */
package com.bralefen.feeds.image;

import com.bralefen.bean.feed.Image;

public class FocusUtils {
    public static float calculateAspectRatio(Image image) {
        int width = image.width;
        int height = image.height;
        float ratio;
        if (height == 0 || width == 0) {
            ratio = 1.0f;
        } else {
            // Clamped to the range 0.75 to 16/9: 600x1000 gives 0.6 and becomes 0.75, 1920x1080
            // gives about 1.78 and is kept, 3000x1000 gives 3 and becomes 16/9.
            ratio = (width + 0.0f) / height;
            if (ratio <= 0.75f) {
                ratio = 0.75f;
            } else if (ratio <= 16.0f / 9.0f) {
                ratio = ratio;
            } else {
                ratio = 16.0f / 9.0f;
            }
        }
        return ratio;
    }

    public static int[] calculateDisplaySize(float ratio) {
        int width = 0;
        int height = 0;

        // 固定尺寸，未按dimens动态计算

        if (ratio < 1) {
            //竖向截取
            width = 135 * 4;
            // Below 1 the width is fixed at 540, so 0.75 gives 540x720; otherwise the height is
            // fixed at 605, so 16/9 gives 1075x605.
            height = (int) (width / ratio);
        } else {
            height = 605;
            width = (int) (height * ratio);
        }
        return new int[]{width, height};
    }
}
