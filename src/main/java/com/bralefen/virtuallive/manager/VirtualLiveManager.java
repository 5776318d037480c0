package com.bralefen.virtuallive.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Virtual (AR) live: the mode the user goes live or links in ("video", "audio" or "ar", kept
 * across runs), the AR roles to choose from (the user's own virtual image from the hall data), the
 * chosen one, and the backdrop and licence file the AR renderer needs.
 */
public class VirtualLiveManager {
    static final String KEY_MODE = "virtual_live_mode";

    private static String currentRoomId = "";

    public static String getCurrentMode() {
        return PreferenceManagerLite.getString(KEY_MODE, "video");
    }

    public static void setLiveMode(String mode) {
        if ("video".equals(mode) || "audio".equals(mode) || "ar".equals(mode)) {
            PreferenceManagerLite.setString(KEY_MODE, mode);
        }
    }

    public static void setCurrentRoomId(String roomId) {
        currentRoomId = roomId == null ? "" : roomId;
    }

    public static String getCurrentRoomId() {
        return currentRoomId;
    }

    /** The user's own AR role (their current virtual image in the hall data); empty without one. */
    public static List<VirtualLiveSelectInfo> getMyArList() {
        VirtualHallImageInfo hall = VirtualHallDataManager.getInstance().getHallInfo();
        return hall == null ? Collections.<VirtualLiveSelectInfo>emptyList() : toArList(Collections.singletonList(hall.getCurrent()));
    }

    /** The shared AR roles that the hall data offers to everyone; empty without hall data. */
    public static List<VirtualLiveSelectInfo> getPublicArList() {
        VirtualHallImageInfo hall = VirtualHallDataManager.getInstance().getHallInfo();
        return hall == null || hall.getPublicAr() == null ? Collections.<VirtualLiveSelectInfo>emptyList() : toArList(hall.getPublicAr());
    }

    /** One AR choice for each image with a drawable property. */
    private static List<VirtualLiveSelectInfo> toArList(List<VirtualCurrentBean> images) {
        List<VirtualLiveSelectInfo> list = new ArrayList<>();
        for (VirtualCurrentBean image : images) {
            if (image == null || TextUtils.isEmpty(image.property)) {
                continue;
            }
            VirtualPersonInfo person = VirtualGiftManager.getInstance().getSenderImage(image.property, false);
            if (person == null) {
                continue;
            }
            VirtualLiveSelectInfo info = new VirtualLiveSelectInfo();
            info.type = VirtualLiveSelectInfo.TYPE_AR;
            info.id = image.id;
            info.roleId = image.id;
            info.personInfo = person;
            list.add(info);
        }
        return list;
    }

    /** The chosen AR role, or the first one when the choice is gone; null without roles. */
    public static VirtualLiveSelectInfo getSelectInfo() {
        List<VirtualLiveSelectInfo> all = new ArrayList<>(getMyArList());
        all.addAll(getPublicArList());
        if (all.isEmpty()) {
            return null;
        }
        long roleId = VirtualLiveRoleManager.getSelectedRoleId();
        for (VirtualLiveSelectInfo info : all) {
            if (info.roleId == roleId) {
                info.selected = true;
                return info;
            }
        }
        all.get(0).selected = true;
        return all.get(0);
    }

    /** The AR role is there to be drawn. */
    public static boolean isModelReady() {
        VirtualLiveSelectInfo info = getSelectInfo();
        return info != null && info.personInfo != null;
    }

    /** The AR renderer needs Android 5 or later. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getBgImage() {
        return VirtualLiveBackgroundManager.getBackgroundUrl();
    }

    /** The backdrop as kept on the device (background.png in the virtual live folder), or null. */
    public static Bitmap getBackgroundBitmap() {
        File file = new File(getVirtualLiveDir(), "background.png");
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Where the AR renderer's licence file is kept. */
    public static String getLicensePath() {
        return new File(getVirtualLiveDir(), "license.lic").getAbsolutePath();
    }

    static File getVirtualLiveDir() {
        File dir = new File(FileUtilsLite.getBaseDir(), "virtual_live");
        dir.mkdirs();
        return dir;
    }
}
