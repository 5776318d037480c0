/*
 * Saves the user's virtual image setup through two chained requests. uploadScreenshot posts an
 * image file and, when the reply holds a url, passes it to saveProperty, which posts the property
 * with a timestamp and an MD5 signature. On result 1, saveProperty updates the current entry of
 * the shared hall info and VirtualSyncImageManager, then calls onSuccess. saveDefaultProperty and
 * saveCurrent fill in default wears when none exist. Failure codes are 0 for missing default data,
 * 1 and 2 for upload network or reply, 3 for save network, 4 for a non-1 result and 5 for an
 * unreadable reply.
 */
package com.bralefen.virtualimage.manager;

import com.bralefen.virtualimage.manager.VirtualCommonManager;
import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.listener.IVirtualSaveStateListener;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class VirtualSaveManager {
    /**
     * Uploads under uploadid screen and then always saves with isCurrent "1"; the property, gender
     * and id are used only once the upload reply arrives.
     */
    public static void uploadScreenshot(final String property, String file, final String gender, final String id, final IVirtualSaveStateListener listener) {
        ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                try {
                    // A null bean or data that is not a JSON object throws here and ends in code
                    // 2, the same as a reply with no url.
                    JSONObject obj = new JSONObject(baseBean.data);
                    String url = obj.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        saveProperty(property, url, "1", gender, id, listener);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailed(2);
                }
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                if (listener != null) {
                    listener.onFailed(1);
                }
            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.Other.UPLOAD_FILE, requestListener);
        request.addPostParameter("uploadid", "screen");
        request.addFiles(file);
        HttpClient.addRequest(request);
    }

    public static void saveProperty(final String property, final String screenshot, final String iscurr,
                                    final String gender, final String id, final IVirtualSaveStateListener listener) {
        // The signature is the MD5 of the millisecond timestamp, the property text and a fixed
        // suffix, in that order, and the same timestamp is posted alongside it.
        final String time = String.valueOf(System.currentTimeMillis());
        final String sign = MD5Util.md5(time + property + "YOUR_SIGN_SALT");
        ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                try {
                    if (baseBean != null) {
                        JSONObject obj = new JSONObject(baseBean.data);
                        int result = obj.optInt("result");
                        if (result == 1) {
                            VirtualHallImageInfo info = VirtualHallDataManager.getInstance().getHallInfo();
                            if (info != null && info.getCurrent() != null) {
                                info.getCurrent().setProperty(property);
                                info.getCurrent().setScreenShot(screenshot);
                                // A non-numeric id throws here after the earlier fields are
                                // already set, and the catch turns that into code 5 without
                                // calling the sync manager or onSuccess.
                                info.getCurrent().setId(Long.parseLong(id));
                                info.getCurrent().setCurrentGender(gender);
                            }
                            VirtualSyncImageManager.saveProperty(id, property);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else if (listener != null) {
                            listener.onFailed(4);
                        }
                        // Returns after any parsed reply, so code 5 is reached only for a null
                        // bean or an exception.
                        return;
                    }
                } catch (Exception ignored) {

                }
                if (listener != null) {
                    listener.onFailed(5);
                }
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                if (listener != null) {
                    listener.onFailed(3);
                }
            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.VirtualImage.SAVE_PROPERTY, requestListener);
        request.addPostParameter("property", property);
        request.addPostParameter("screenShot", screenshot);
        request.addPostParameter("isCurrent", iscurr);
        request.addPostParameter("currentGender", gender);
        request.addPostParameter("id", id);
        request.addPostParameter("timeStamp", time);
        request.addPostParameter("sign", sign);
        HttpClient.addRequest(request);
    }

    /**
     * Takes the F bean for gender F and the M bean for any other non-empty gender, then saves that
     * bean's default wears, as JSON from getJsonString(true), with the bean's screenshot.
     */
    public static void saveDefaultProperty(VirtualCommonBean commonBean, String id, String currentGender, int isCurrent, IVirtualSaveStateListener listener) {
        if (commonBean != null && !TextUtils.isEmpty(currentGender)) {
            VirtualCommonBean.GenderBean genderBean;
            if (TextUtils.equals(currentGender, "F")) {
                genderBean = commonBean.getF();
            } else {
                genderBean = commonBean.getM();
            }
            if (genderBean != null) {
                VirtualPropertyInfo property = new VirtualPropertyInfo();
                property.setWears(genderBean.getDefaultWears());
                property.setId(id);
                property.setGender(currentGender);
                property.setUid(UserUtilsLite.getUserId());
                saveProperty(property.getJsonString(true), genderBean.getScreenshot(), String.valueOf(isCurrent), currentGender, id, listener);
            } else if (listener != null) {
                listener.onFailed(0);
            }
        } else {
            if (listener != null) {
                // Missing common data or gender is reported as code 0.
                listener.onFailed(0);
            }
        }
    }

    public static void saveCurrentWithCommon(VirtualCommonBean commonBean, VirtualCurrentBean currentBean, IVirtualSaveStateListener listener) {
        // Passes the bean's id, gender and isCurrent flag through unchanged.
        saveDefaultProperty(commonBean, String.valueOf(currentBean.id), currentBean.currentGender, currentBean.isCurrent, listener);
    }

    /**
     * A null bean does nothing and never calls the listener. An empty or null wears list is
     * replaced by defaults from the common data with isCurrent 1; if parsing gives null, the raw
     * property and screenshot are saved as they are.
     */
    public static void saveCurrent(VirtualCurrentBean currentBean, IVirtualSaveStateListener listener) {
        if (currentBean != null) {
            VirtualPropertyInfo current = VirtualPropertyInfo.getVirtualPropertyInfo(currentBean.property, true);
            if (current != null && (current.getWears() == null || current.getWears().size() == 0)) {
                saveDefaultProperty(VirtualCommonManager.getInstance().getCommonBean(), String.valueOf(currentBean.getId()), currentBean.getCurrentGender(), 1, listener);
            } else {
                saveProperty(currentBean.property, currentBean.screenShot, "1",
                        currentBean.currentGender, String.valueOf(currentBean.id), listener);
            }
        }
    }
}
