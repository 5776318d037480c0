/*
 * Holds a fixed table of makeup asset entries under ComposeMakeup and hands it, with a caller's
 * path, to the shared check in BaseZipCheck. The public method adds no logic of its own, so the
 * boolean it returns is whatever the base check decides for this table and that path. The table is
 * static and built once when the class is initialized, and every call reads the same array. Only
 * the table and the one static method are declared, so the class holds no per-instance state.
 */
package com.bralefen.byteeffect;

/**
 * Extends BaseZipCheck but declares no constructor or instance fields; its one method is static
 * and needs no instance.
 */
public class ByteEffectMakeupCheck extends BaseZipCheck {
    /**
     * Each entry pairs a relative path, written without a leading slash, with a long value, and
     * the base check is handed the array exactly as listed. The paths fall under five subtrees of
     * ComposeMakeup: beauty_IOS_live, composer, reshape_live, beauty_4Items and
     * beauty_Android_live. Only the array reference is final, so its elements could still be
     * reassigned; nothing here does. The iOS tree lists lookUpCustom.png twice, under resource/
     * and LUT/, with equal values, while the Android tree lists it once, under resource/, with a
     * different value. Adding or dropping an asset from the check means editing this table, as it
     * is the only list passed on.
     */
    private static final AssetsTypeInfo[] list = {
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/event.lua", 2750L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/fshader_var.fs", 1149L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/resource/lookUpCustom.png", 372849L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/LUT/lookUpCustom.png", 372849L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/generalEffect.json", 12685L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/fshader_alpha_boxblur.fs", 877L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/vshader_emp_whiten.vs", 163L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/fshader_epm.fs", 1711L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/vshader_epm.vs", 816L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/fshader_emp_whiten.fs", 1377L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/vshader_boxblur.vs", 769L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/generalEffect/fshader_boxblur.fs", 789L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/GeneralEffect_huoshan_live/content.json", 590L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/.config_file", 29L),
            new AssetsTypeInfo("ComposeMakeup/beauty_IOS_live/config.json", 4174L),
            new AssetsTypeInfo("ComposeMakeup/composer/Composer_new/content.json", 420L),
            new AssetsTypeInfo("ComposeMakeup/composer/config.json", 604L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/Live_SlimFace/represent_Plasticine.txt", 1480L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/Live_SlimFace/content.json", 612L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/Live_SlimFace/represent_Plasticine_organs.txt", 57L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/event.lua", 20787L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/.config_file", 439L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/Live_BigEye/distortion.json", 6909L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/Live_BigEye/content.json", 542L),
            new AssetsTypeInfo("ComposeMakeup/reshape_live/config.json", 10960L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/event.lua", 2730L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_FaceuEyeDetail/mask/texcoord.txt", 4469L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_FaceuEyeDetail/makeup.json", 2103L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_FaceuEyeDetail/smoothmask/facemask000.png", 28241L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_FaceuEyeDetail/content.json", 519L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_BrightenTeeth/mask/texcoord.txt", 4323L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_BrightenTeeth/teethMask1521686473602/teethMask000.png", 28345L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_BrightenTeeth/teethLookup1521686473598/teethLookup000.png", 4233L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_BrightenTeeth/makeup.json", 2180L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/FaceMakeupV2_BrightenTeeth/content.json", 401L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/.config_file", 108L),
            new AssetsTypeInfo("ComposeMakeup/beauty_4Items/config.json", 979L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/event.lua", 10148L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/resource/lookUpCustom.png", 371015L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/generalEffect.json", 9383L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/epm_smooth.vert", 636L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/boxblur.vert", 772L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/boxblur1.frag", 788L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/vshader_whiten.vert", 163L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/fshader_whiten.frag", 1381L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/boxblur2.frag", 1149L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/epm_smooth.frag", 1472L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/generalEffect/shader/alpha_boxblur.frag", 877L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/GeneralEffect_huoshan_live/content.json", 639L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/.config_file", 29L),
            new AssetsTypeInfo("ComposeMakeup/beauty_Android_live/config.json", 4496L)
    };

    /**
     * Overloads the base method rather than hiding it, since the base version takes the table as
     * an extra first parameter and callers here pass only the path. filePath is forwarded
     * unchanged, with no null or empty check in this class, so how such input fares is left to the
     * base method.
     */
    public static boolean checkZipNeedCopyAndUnZip(String filePath) {
        // Passes this class's table, so the same base check serves the model files with a
        // different table in ByteEffectModelCheck.
        return BaseZipCheck.checkZipNeedCopyAndUnZip(list, filePath);
    }
}
