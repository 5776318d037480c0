/*
 * Pushes the starting beauty levels and the default filter onto the camera effect widget, choosing
 * the widget calls by the beauty type read from EffectConstant. Type 0 gets the five float levels
 * with a null map and, for the filter, setDefaultFilter with the target surface; any other type
 * also gets the beauty-values map, and only type 1 gets setByteEffectFilter. Each method reads the
 * type once, so the beauty and filter steps inside one call agree on it. Every method returns
 * early on a null widget or view, and the class keeps no state besides its log tag.
 */
package com.bralefen.byteeffect;

import com.bralefen.live.effect.DefaultEffectFilter;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;

import java.util.Map;

public class DefaultEffectInit {

    private static final String TAG = "DefaultEffectInit";


    /**
     * Applies only the beauty levels, with no filter step. For type 0 the fetched map goes unused
     * and null is passed; for any other type, say 1, the stored map goes through together with
     * that type.
     */
    public static void initDefaultBeautyEffect(LiveCameraEffectWidget liveCameraEffectWidget, float mopi, float meibai, float hongrun, float dayan, float shoulian) {
        if (liveCameraEffectWidget == null) {
            return;
        }
        int type = EffectConstant.getBeautyType();
        Map<String, Float> beautyValues = EffectConstant.getBeautyValues();
        if (type == 0) {
            liveCameraEffectWidget.setBeautyEffect(mopi, meibai, hongrun, dayan, shoulian, null, type);
        } else {
            liveCameraEffectWidget.setBeautyEffect(mopi, meibai, hongrun, dayan, shoulian, beautyValues, type);
        }
    }

    /**
     * The watch screen's own camera frame in a link. Its render view takes no beauty values (the
     * renderer is not part of this app), so the levels are only logged; a null view is a no-op.
     */
    public static void initDefaultEffect(IVideoRenderViewInterface renderView,
                                         float mopi, float meibai, float hongrun, float dayan, float shoulian) {
        if (renderView == null) {
            return;
        }
        LivingLog.logInfo(TAG, "initDefaultEffect renderView mopi=" + mopi + " meibai=" + meibai + " hongrun=" + hongrun + " dayan=" + dayan + " shoulian=" + shoulian);
    }

    /**
     * Beauty levels plus default filter, both taken from EffectConstant. The widget is logged
     * before the null check, so a null widget still leaves a log line. If no default filter is
     * stored, the beauty levels stay applied and the method stops; targetScreenSurface is used
     * only on the type 0 path.
     */
    public static void initDefaultEffect(LiveCameraEffectWidget liveCameraEffectWidget,
                                         TargetScreenSurface targetScreenSurface,
                                         float mopi, float meibai, float hongrun, float dayan, float shoulian) {
        LivingLog.logInfo(TAG, "initDefaultEffect liveCameraEffectWidget=" + liveCameraEffectWidget);

        if (liveCameraEffectWidget == null) {
            return;
        }
        int type = EffectConstant.getBeautyType();
        Map<String, Float> beautyValues = EffectConstant.getBeautyValues();
        if (type == 0) {
            liveCameraEffectWidget.setBeautyEffect(mopi, meibai, hongrun, dayan, shoulian, null, type);
        } else {
            liveCameraEffectWidget.setBeautyEffect(mopi, meibai, hongrun, dayan, shoulian, beautyValues, type);
        }

        DefaultEffectFilter defaultEffectFilter = EffectConstant.getDefaultEffectFilter();
        LivingLog.logInfo(TAG, "initDefaultEffect filter=" + defaultEffectFilter + "  type=" + type);
        if (defaultEffectFilter == null) {
            return;
        }
        if (type == 0) {
            liveCameraEffectWidget.setDefaultFilter(defaultEffectFilter.getFilterName(), defaultEffectFilter.getFilterLevel(), targetScreenSurface);
        } else if (type == 1) {
            liveCameraEffectWidget.setByteEffectFilter(1, defaultEffectFilter.getFilterName(), defaultEffectFilter.getByteFilterLevel());
        }
    }

    /**
     * Variant that takes the beauty map from the caller. A null map skips both storing and
     * applying the beauty levels, so the five float arguments are then ignored, yet the filter
     * step below still runs.
     */
    public static void initDefaultEffect(LiveCameraEffectWidget liveCameraEffectWidget,
                                         TargetScreenSurface targetScreenSurface,
                                         float mopi, float meibai, float hongrun, float dayan, float shoulian,
                                         Map<String, Float> beautyValues) {
        if (liveCameraEffectWidget == null) {
            return;
        }
        int type = EffectConstant.getBeautyType();
        //当美颜Map参数不为null才修改
        if (beautyValues != null) {
            // The caller's map is handed to EffectConstant.setBeautyValues before the widget sees
            // it; the type 0 branch still passes null to the widget.
            EffectConstant.setBeautyValues(beautyValues);
            if (type == 0) {
                liveCameraEffectWidget.setBeautyEffect(mopi, meibai, hongrun, dayan, shoulian, null, type);
            } else {
                liveCameraEffectWidget.setBeautyEffect(mopi, meibai, hongrun, dayan, shoulian, beautyValues, type);
            }
        }

        DefaultEffectFilter defaultEffectFilter = EffectConstant.getDefaultEffectFilter();
        if (defaultEffectFilter == null) {
            return;
        }
        if (type == 0) {
            liveCameraEffectWidget.setDefaultFilter(defaultEffectFilter.getFilterName(), defaultEffectFilter.getFilterLevel(), targetScreenSurface);
        } else if (type == 1) {
            liveCameraEffectWidget.setByteEffectFilter(1, defaultEffectFilter.getFilterName(), defaultEffectFilter.getByteFilterLevel());
        }
    }
}
