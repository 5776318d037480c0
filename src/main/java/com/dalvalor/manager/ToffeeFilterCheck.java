/*
 * Holds the list of asset paths expected in the unpacked filter package and hands it, with a
 * directory path, to BaseZipCheck.checkZipNeedCopyAndUnZip. ToffeeFilterConfig.copyAndUnzip calls
 * it with ToffeeFileUtils.getFilterDir(). Only when this check returns false does that method
 * unzip filter.zip into the app data directory. The table is static and fixed, so what the check
 * compares against changes only by editing it here. Its folder names match entries of
 * ToffeeFilterHelper.assetNames, such as ext_mlp_modeng, and top-level files such as
 * mlp_fresh_1.png share the mlp_fresh prefix used there.
 */
package com.dalvalor.manager;

import com.bralefen.byteeffect.AssetsTypeInfo;
import com.bralefen.byteeffect.BaseZipCheck;

/**
 * Adds no instance state to BaseZipCheck; its only entry point is the static method below, which
 * supplies this class's table to the base check.
 */
public class ToffeeFilterCheck extends BaseZipCheck {

    /**
     * Each entry pairs a relative path with a long value given to AssetsTypeInfo. Some paths sit
     * in a per-filter folder, as ext_mlp_modeng/ext_mlp_modeng.glsl does with its five numbered
     * pngs, and others sit at the top level, as nt_Z5_1.png does. A file in the package that is
     * not listed here is left out of what this class passes to the check.
     */
    private static final AssetsTypeInfo[] assetInfos = {
            new AssetsTypeInfo("ext_mlp_brannan/ext_mlp_brannan.glsl", 2631L),
            new AssetsTypeInfo("ext_mlp_brannan/ext_mlp_brannan_1.png", 247L),
            new AssetsTypeInfo("ext_mlp_brannan/ext_mlp_brannan_2.png", 138L),
            new AssetsTypeInfo("ext_mlp_brannan/ext_mlp_brannan_3.png", 169L),
            new AssetsTypeInfo("ext_mlp_brannan/ext_mlp_brannan_4.png", 196L),
            new AssetsTypeInfo("ext_mlp_brannan/ext_mlp_brannan_5.png", 180L),
            new AssetsTypeInfo("ext_mlp_clean/ext_mlp_clean.glsl", 1225L),
            new AssetsTypeInfo("ext_mlp_clean/ext_mlp_clean_1.png", 196876L),
            new AssetsTypeInfo("ext_mlp_haidao/ext_mlp_haidao.glsl", 1164L),
            new AssetsTypeInfo("ext_mlp_haidao/ext_mlp_haidao_1.png", 7531L),
            new AssetsTypeInfo("ext_mlp_inkwell/ext_mlp_inkwell.glsl", 645L),
            new AssetsTypeInfo("ext_mlp_inkwell/ext_mlp_inkwell_1.png", 182L),
            new AssetsTypeInfo("ext_mlp_meishixiangcun/ext_mlp_meishixiangcun.glsl", 1881L),
            new AssetsTypeInfo("ext_mlp_meishixiangcun/ext_mlp_meishixiangcun_1.png", 7757L),
            new AssetsTypeInfo("ext_mlp_meishixiangcun/ext_mlp_meishixiangcun_2.png", 12864L),
            new AssetsTypeInfo("ext_mlp_meishixiangcun/ext_mlp_meishixiangcun_3.png", 19937L),
            new AssetsTypeInfo("ext_mlp_modeng/ext_mlp_modeng.glsl", 2205L),
            new AssetsTypeInfo("ext_mlp_modeng/ext_mlp_modeng_1.png", 8432L),
            new AssetsTypeInfo("ext_mlp_modeng/ext_mlp_modeng_2.png", 37811L),
            new AssetsTypeInfo("ext_mlp_modeng/ext_mlp_modeng_3.png", 18185L),
            new AssetsTypeInfo("ext_mlp_modeng/ext_mlp_modeng_4.png", 28917L),
            new AssetsTypeInfo("ext_mlp_modeng/ext_mlp_modeng_5.png", 15664L),
            new AssetsTypeInfo("ext_mlp_shenmi/ext_mlp_shenmi.glsl", 1186L),
            new AssetsTypeInfo("ext_mlp_shenmi/ext_mlp_shenmi_1.png", 7524L),
            new AssetsTypeInfo("ext_mlp_tonghua/ext_mlp_tonghua.glsl", 1883L),
            new AssetsTypeInfo("ext_mlp_tonghua/ext_mlp_tonghua_1.png", 7991L),
            new AssetsTypeInfo("ext_mlp_tonghua/ext_mlp_tonghua_2.png", 33922L),
            new AssetsTypeInfo("ext_mlp_tonghua/ext_mlp_tonghua_3.png", 23012L),
            new AssetsTypeInfo("ext_mlp_valencia/ext_mlp_valencia.glsl", 1147L),
            new AssetsTypeInfo("ext_mlp_valencia/ext_mlp_valencia_1.png", 325L),
            new AssetsTypeInfo("ext_mlp_valencia/ext_mlp_valencia_2.png", 8348L),
            new AssetsTypeInfo("ext_mlp_walden/ext_mlp_walden.glsl", 1160L),
            new AssetsTypeInfo("ext_mlp_walden/ext_mlp_walden_1.png", 448L),
            new AssetsTypeInfo("ext_mlp_walden/ext_mlp_walden_2.png", 4113L),
            new AssetsTypeInfo("ext_mlp_xinxian/ext_mlp_xinxian.glsl", 1180L),
            new AssetsTypeInfo("ext_mlp_xinxian/ext_mlp_xinxian_1.png", 7025L),
            new AssetsTypeInfo("ext_mlp_yinghua/ext_mlp_yinghua.glsl", 1163L),
            new AssetsTypeInfo("ext_mlp_yinghua/ext_mlp_yinghua_1.png", 7981L),
            new AssetsTypeInfo("hj_haibin/hj_haibin_1.png", 27884L),
            new AssetsTypeInfo("hj_luolita/hj_luolita_1.png", 21248L),
            new AssetsTypeInfo("hj_shanhu/hj_shanhu_1.png", 20344L),
            new AssetsTypeInfo("lt_br_1.png", 43510L),
            new AssetsTypeInfo("lt_rb_1.png", 5975L),
            new AssetsTypeInfo("lt_yo_1.png", 4024L),
            new AssetsTypeInfo("mlp_abs.imageset/mlp_abs.png", 340635L),
            new AssetsTypeInfo("mlp_beach_1.png", 27884L),
            new AssetsTypeInfo("mlp_clean_1.png", 20608L),
            new AssetsTypeInfo("mlp_coral_1.png", 20344L),
            new AssetsTypeInfo("mlp_crisp_1.png", 20125L),
            new AssetsTypeInfo("mlp_fn.imageset/mlp_fn.png", 248047L),
            new AssetsTypeInfo("mlp_fresh_1.png", 20842L),
            new AssetsTypeInfo("mlp_grass_1.png", 21677L),
            new AssetsTypeInfo("mlp_hb.imageset/mlp_hb.png", 10033L),
            new AssetsTypeInfo("mlp_jm.imageset/mlp_jm.png", 362898L),
            new AssetsTypeInfo("mlp_jp.imageset/mlp_jp.png", 188113L),
            new AssetsTypeInfo("mlp_lb.imageset/mlp_lb.png", 140344L),
            new AssetsTypeInfo("mlp_ll.imageset/mlp_ll.png", 95594L),
            new AssetsTypeInfo("mlp_lolita_1.png", 21248L),
            new AssetsTypeInfo("mlp_nature_1.png", 20609L),
            new AssetsTypeInfo("mlp_pink_1.png", 20901L),
            new AssetsTypeInfo("mlp_qs.imageset/mlp_qs.png", 91491L),
            new AssetsTypeInfo("mlp_rosy_1.png", 21694L),
            new AssetsTypeInfo("mlp_rx.imageset/mlp_rx.png", 167638L),
            new AssetsTypeInfo("mlp_sunset_1.png", 21255L),
            new AssetsTypeInfo("mlp_sweety_1.png", 21731L),
            new AssetsTypeInfo("mlp_tm.imageset/mlp_tm.png", 203324L),
            new AssetsTypeInfo("mlp_urban_1.png", 21490L),
            new AssetsTypeInfo("mlp_vintage_1.png", 20725L),
            new AssetsTypeInfo("mlp_vivid_1.png", 21319L),
            new AssetsTypeInfo("mlp_xqx.imageset/mlp_xqx.png", 353538L),
            new AssetsTypeInfo("mlp_xr.imageset/mlp_xr.png", 136865L),
            new AssetsTypeInfo("mlp_zr.imageset/mlp_zr.png", 84332L),
            new AssetsTypeInfo("nrfilter.png", 174561L),
            new AssetsTypeInfo("nt_L10_1.png", 571149L),
            new AssetsTypeInfo("nt_L6_1.png", 127778L),
            new AssetsTypeInfo("nt_L7_1.png", 164592L),
            new AssetsTypeInfo("nt_L8_1.png", 167729L),
            new AssetsTypeInfo("nt_L9_1.png", 180400L),
            new AssetsTypeInfo("nt_Z11_1.png", 218177L),
            new AssetsTypeInfo("nt_Z12_1.png", 222965L),
            new AssetsTypeInfo("nt_Z13_1.png", 2314L),
            new AssetsTypeInfo("nt_Z14_1.png", 251934L),
            new AssetsTypeInfo("nt_Z15_1.png", 209013L),
            new AssetsTypeInfo("nt_Z16_1.png", 280869L),
            new AssetsTypeInfo("nt_Z17_1.png", 78399L),
            new AssetsTypeInfo("nt_Z18_1.png", 78911L),
            new AssetsTypeInfo("nt_Z19_1.png", 52468L),
            new AssetsTypeInfo("nt_Z1_1.png", 309189L),
            new AssetsTypeInfo("nt_Z2_1.png", 137050L),
            new AssetsTypeInfo("nt_Z3_1.png", 296223L),
            new AssetsTypeInfo("nt_Z4_1.png", 2476L),
            new AssetsTypeInfo("nt_Z5_1.png", 402168L)
    };

    /**
     * Static so ToffeeFilterConfig can call it without an instance; path is the directory being
     * checked. The result decides the unzip: copyAndUnzip unzips only on false, and a failed unzip
     * leaves enabled true, so the next preload() runs this check again.
     */
    public static boolean checkZipNeedCopyAndUnZip(String path) {
        // Nothing is cached here, so each call, including the retry after a failed unzip, passes
        // the same whole array to the base check.
        return BaseZipCheck.checkZipNeedCopyAndUnZip(assetInfos, path);
    }
}
