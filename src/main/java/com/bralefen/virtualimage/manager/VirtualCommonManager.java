/*
 * Lazily provides the shared VirtualCommonBean and its per-gender beans. saveCommon keeps the bean
 * in memory and persists the JSON of its commonMap under a preference key. getCommonBean reads it
 * back on first use. If nothing usable is stored, the preload state machine is started and the
 * getters return null, with the load retried on the next call.
 */
package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;

public class VirtualCommonManager {
    private static VirtualCommonManager instance;
    private VirtualCommonBean commonBean = null;

    public static VirtualCommonManager getInstance() {
        if (instance == null) {
            instance = new VirtualCommonManager();
        }
        return instance;
    }

    public VirtualCommonBean.GenderBean getFemaleBean() {
        return getCommonBean() != null ? getCommonBean().getF() : null;
    }

    public VirtualCommonBean.GenderBean getOptionalBean() {
        return getCommonBean() != null ? getCommonBean().getL() : null;
    }

    public VirtualCommonBean.GenderBean getMaleBean() {
        return getCommonBean() != null ? getCommonBean().getM() : null;
    }

    public VirtualCommonBean.GenderBean getRareBean() {
        return getCommonBean() != null ? getCommonBean().getR() : null;
    }

    /**
     * The key is passed straight to getVirtualBeanByKey.
     */
    public VirtualCommonBean.GenderBean getBeanByKey(String gender) {
        return getCommonBean() != null ? getCommonBean().getVirtualBeanByKey(gender) : null;
    }

    /**
     * Each call while the bean is null rereads preferences and may start the preload again.
     */
    public VirtualCommonBean getCommonBean() {
        if (commonBean == null) {
            loadCommon();
        }
        return commonBean;
    }

    /**
     * A null bean is ignored; the in-memory bean is replaced even if the JSON write throws.
     */
    public void saveCommon(VirtualCommonBean bean) {
        if (bean != null) {
            commonBean = bean;
            try {
                PreferenceManagerLite.setString("virtual_common_str_v1", JSONUtils.toJson(bean.commonMap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCommon() {
        String jsonString = PreferenceManagerLite.getString("virtual_common_str_v1");
        // A parse failure leaves commonBean null and triggers a preload.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                commonBean = VirtualCommonBean.parseCommon(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when the stored string is empty or missing.
        if (commonBean == null) {
            VirtualPreLoadStateMachine.getInstance().start();
        }
    }
}
