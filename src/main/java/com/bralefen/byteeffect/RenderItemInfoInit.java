/*
 * Fills a RenderItemInfo with the current beauty type, the ByteEffect model, license, composer and
 * makeup paths, and the beauty-protection flag, overwriting whatever those fields held.
 */
package com.bralefen.byteeffect;

import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.video_render.RenderItemInfo;

public class RenderItemInfoInit {
    /**
     * A null renderItemInfo throws NullPointerException at the first assignment, before any field
     * is set.
     */
    public static final void init(RenderItemInfo renderItemInfo) {
        renderItemInfo.beautyType = EffectConstant.getBeautyType();
        renderItemInfo.byteEffectModelPath = ByteEffectConfig.getByteEffectModelPath();
        renderItemInfo.byteEffectLicensePathAndName = ByteEffectConfig.getByteEffectLicensePathAndName();
        renderItemInfo.byteEffectComposerPath = ByteEffectConfig.getByteEffectComposerPath();
        renderItemInfo.byteEffectMakeupPath = ByteEffectConfig.getByteEffectMakeupPath();
        renderItemInfo.isOpenBeautyProtect = ChooseBeautyView.isBeautyProtectionOn();
    }
}
