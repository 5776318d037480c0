package com.bralefen.detail.gift;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.backpack.BackpackResultOkActivity;
import com.bralefen.detail.backpack.BackpackResultVerifyActivity;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackResultData;
import com.bralefen.detail.gift.model.backpack.BackpackResultVerifyBean;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;
import com.engine.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses backpack items: the backpack panel's use button, the use_item deep link and the
 * verification screen hand an item and where it is used (room, receiver, pay-for user) here; the
 * server takes one of it, and the panels listening in BackpackListenerManager hear the result; the
 * server's answer may ask first (the verification screen) or show what the use gave (the result screen).
 * Also remembers the backpack category the user chose, so the panel reopens on it.
 */
public class BackpackManager {

    /** The item opens its own page (use_schema) instead of being used here. */
    public static final int USE_TYPE_SCHEMA = 2;

    static final String USE_ITEM = "https://" + HttpConstant.HOST + "/wallet/useBackpackItem";

    private static long selectedCategoryId = -1;
    private static int selectedCategoryStartIndex;

    public interface BackpackItemUseListener {
        void onUseSuccess(int useCount, BackpackItem item);

        void onUseFailed(int useCount, BackpackItem item, int errno, String error);

        void onUseDismiss();
    }

    public static long getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public static void onCategorySelected(long categoryId) {
        selectedCategoryId = categoryId;
    }

    public static int getSelectedCategoryStartIndex() {
        return selectedCategoryStartIndex;
    }

    public static void setSelectedCategoryStartIndex(int startIndex) {
        selectedCategoryStartIndex = startIndex;
    }

    /** The panel's use button: an item with a page of its own opens it, any other is used. */
    public static void useBackpackItem(BackpackUseBean useBean, BackpackItem item) {
        if (item == null) {
            return;
        }
        if (item.use_type == USE_TYPE_SCHEMA && !TextUtils.isEmpty(item.use_schema)) {
            JumpUtils.H5Inner.create(item.use_schema).start(AppEnvLite.getContext());
            for (BackpackItemUseListener listener : BackpackListenerManager.getListeners()) {
                listener.onUseDismiss();
            }
            return;
        }
        useItem(useBean, item);
    }

    /** Uses one of the item for the room and receiver in useBean. */
    public static void useItem(final BackpackUseBean useBean, final BackpackItem item) {
        if (item == null || useBean == null) {
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json != null ? json.optJSONObject("data") : null;
                BackpackResultData result = data != null ? JSONUtils.fromJson(BackpackResultData.class, data.toString()) : null;
                if (result != null && result.dialog != null && !TextUtils.isEmpty(result.verify_code)) {
                    // The server asks first: the verification screen uses the item again with its code.
                    useBean.verifyCode = result.verify_code;
                    BackpackResultVerifyBean verify = new BackpackResultVerifyBean();
                    verify.backpackResultData = result;
                    verify.backpackUseBean = useBean;
                    verify.backpackItem = item;
                    showResult(BackpackResultVerifyActivity.class, verify);
                    return;
                }
                int count = data != null ? data.optInt("use_count", 1) : 1;
                for (BackpackItemUseListener l : BackpackListenerManager.getListeners()) {
                    l.onUseSuccess(count, item);
                }
                if (result != null && result.dialog != null) {
                    showResult(BackpackResultOkActivity.class, result.dialog);
                } else if (result != null && !TextUtils.isEmpty(result.success_toast)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), result.success_toast);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), errmsg);
                }
                for (BackpackItemUseListener l : BackpackListenerManager.getListeners()) {
                    l.onUseFailed(0, item, errno, errmsg);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpUtils.buildUrl(USE_ITEM, params), listener);
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid());
        request.addSecurityPostParameter("item_id", item.item_id);
        request.addSecurityPostParameter("liveid", useBean.liveid);
        request.addSecurityPostParameter("userid", useBean.userid);
        request.addSecurityPostParameter("payforuid", useBean.payforUid);
        request.addSecurityPostParameter("use_from", useBean.useFrom);
        request.addSecurityPostParameter("platform", useBean.platform);
        request.addSecurityPostParameter("tjdot", useBean.tjdot);
        if (useBean.isProom) {
            request.addSecurityPostParameter("proomid", useBean.proomId);
        }
        if (useBean.isLinkPk) {
            request.addSecurityPostParameter("pkid", useBean.link_pk_id);
        }
        if (useBean.isMultiPK) {
            request.addSecurityPostParameter("link_room_id", useBean.link_room_id);
        }
        if (useBean.isQuanMai) {
            request.addSecurityPostParameter("quanmai", 1);
        }
        if (!TextUtils.isEmpty(useBean.verifyCode)) {
            request.addSecurityPostParameter("verify_code", useBean.verifyCode);
        }
        if (!TextUtils.isEmpty(useBean.rewardExtra)) {
            request.addSecurityPostParameter("extra", useBean.rewardExtra);
        }
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /** The server's answer to a use: its rewards (BackpackResultOkActivity) or its question (BackpackResultVerifyActivity). */
    private static void showResult(Class<?> screen, Parcelable data) {
        Intent intent = new Intent(AppEnvLite.getContext(), screen);
        intent.putExtra("data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnvLite.getContext().startActivity(intent);
    }
}
