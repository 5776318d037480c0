/*
 * Same pattern as the makeup check: a six-entry table of model files under ttfacemodel and
 * ttfaceattrmodel is passed, with the caller's path, to the BaseZipCheck method.
 */
package com.bralefen.byteeffect;

public class ByteEffectModelCheck extends BaseZipCheck {
    /**
     * The trailing comma after the last entry is legal in a Java array initializer.
     */
    private static final AssetsTypeInfo[] list = {
            new AssetsTypeInfo("ttfacemodel/tt_face_v8.2.model", 931668L),
            new AssetsTypeInfo("ttfacemodel/tt_face_extra_v11.0.model", 1053795L),
            new AssetsTypeInfo("ttfaceattrmodel/tt_face_attribute_extra_v2.0.model", 311808L),
            new AssetsTypeInfo("ttfaceattrmodel/tt_face_attribute_v5.0.model", 1516869L),
            new AssetsTypeInfo("ttfaceattrmodel/tt_face_attribute_v6.1.model", 1717498L),
            new AssetsTypeInfo("ttfaceattrmodel/tt_beauty_attr6_v1.0.model", 483096L),
    };

    public static boolean checkZipNeedCopyAndUnZip(String filePath) {
        return BaseZipCheck.checkZipNeedCopyAndUnZip(list, filePath);
    }
}
