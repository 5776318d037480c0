package com.bralefen.detail.refactor.livefeature.proom.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.SmallGiftInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/** Small rules and requests of the party room: backgrounds, gift combos, image picking. */
public class ProomUtils {

    /** The background that clears any custom one (marked default, or without an id). */
    public static boolean isDefaultBackground(PRoomBackgroundBean bean) {
        return bean.isDefault() || TextUtils.isEmpty(bean.getId());
    }

    public static boolean isSameBackground(PRoomBackgroundBean a, PRoomBackgroundBean b) {
        if (a == null || b == null) {
            return a == b;
        }
        return TextUtils.equals(a.getId(), b.getId());
    }

    public static <T extends BaseBean> void setBackground(String roomId, String backgroundId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = new ModelRequest<>(1, HttpConstant.Proom.MODIFY_BACKGROUND, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("background_id", backgroundId);
        HttpClient.addRequest(request);
    }

    /** Goes back to the room's default background (no background id). */
    public static <T extends BaseBean> void setDefaultBackground(String roomId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = new ModelRequest<>(1, HttpConstant.Proom.MODIFY_BACKGROUND, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("default", "1");
        HttpClient.addRequest(request);
    }

    /** Whether a small gift can join a combo: a repeatable gift that carries its relative (combo) info. */
    public static boolean canCombo(SmallGiftInfo info) {
        return info != null && info.giftInfo != null && info.giftInfo.giftBean != null
                && info.giftInfo.giftBean.property != null
                && info.giftInfo.giftBean.property.isSupportRepeatSendGift()
                && info.giftInfo.giftBean.relativeInfo != null;
    }

    /** Opens the gallery; the picked image comes back in the activity's onActivityResult with requestCode. */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
