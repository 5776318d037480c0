/*
 * Checks files on disk against an expected list of names and byte sizes under a base directory. It
 * returns true only when the file of every non-null entry exists with exactly that size. An empty
 * path, a null list, or any missing or differently sized file gives false, meaning the files must
 * be copied and unpacked again.
 */
package com.bralefen.byteeffect;

import android.text.TextUtils;

import java.io.File;

/**
 * 基础的zip包校验
 */
public class BaseZipCheck {
    private static final String TAG = "BaseZipCheck";

    /**
     * 检测对比文件是否需要解压
     *
     * @param fileTypeInfos 文件信息列表
     * @param baseFilePath  基础路径
     * @return 文件是否都已存在且大小一致，false表示需要拷贝解压
     */
    protected static boolean checkZipNeedCopyAndUnZip(AssetsTypeInfo[] fileTypeInfos, String baseFilePath) {
        //路径为空就认为需要解压了
        if (TextUtils.isEmpty(baseFilePath)) {
            return false;
        }
        //解压文件列表为空，也认为需要解压
        if (fileTypeInfos != null) {
            int size = fileTypeInfos.length;
            //保证路径尾部都有/
            if (!baseFilePath.endsWith(File.separator)) {
                //文件结尾不是/，则添加一个如aaa.zip就为aaa.zip/
                baseFilePath = baseFilePath + File.separator;
            }
            //遍历检测文件大小是否一致
            for (int i = 0; i < size; i++) {
                AssetsTypeInfo zipInfo = fileTypeInfos[i];
                // Null entries are skipped rather than failing the check.
                if (zipInfo != null) {
                    String fullZipPath = baseFilePath + zipInfo.getName();
                    long fileSize = zipInfo.getSize();//aaa.zip的文件大小,单位字节
                    File file = new File(fullZipPath);
                    //只要文件不存在或文件大小不一致就需要重新解压
                    if (!file.exists() || file.length() != fileSize) {
                        return false;
                    }
                }
            }

            // A non-null empty array reaches here with no checks and yields true.
            return true;
        }
        return false;
    }
}
