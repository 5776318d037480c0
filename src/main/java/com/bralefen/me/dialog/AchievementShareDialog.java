/*
 * A bottom sheet that lets the user share an achievement picture to one of four channels. A tapped
 * channel goes through ask to the page's AchievementShareListener, with the user's avatar and the
 * channel. The page builds and saves the picture, then calls share with its path and the same
 * channel; share hands it to ImageShareManager and closes the sheet. mergeBitmaps is a static
 * helper that stacks picture parts into one image. If no listener is set, taps on channels do
 * nothing.
 */
package com.bralefen.me.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.bralefen.share.ImageShareManager;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.user.UserUtilsLite;
import com.rallavel.lib.asocial.share.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet of the achievements page: the channels (WeChat, Moments, QQ, Weibo). A tapped
 * channel asks the page for its picture (onShareImage, with the user's avatar to put on it); the
 * page then hands the saved picture back through share, which sends it to that channel.
 */
public class AchievementShareDialog extends Dialog {

    /**
     * The page implements this callback. path is whatever UserUtilsLite.getAvatar returns, and
     * channel tells the later share call where to send the finished picture.
     */
    public interface AchievementShareListener {
        void onShareImage(String path, ShareManager.ShareChannel channel);
    }

    private final Activity activity;
    private AchievementShareListener shareListener;

    public AchievementShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        OnePageShareView shareView = new OnePageShareView(activity, null);
        shareView.setBackgroundColor(Color.WHITE);
        List<ShareViewType> types = new ArrayList<>();
        types.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
        types.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_MOMENTS));
        types.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        types.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));
        shareView.setShareTypes(types);
        // Each channel callback only maps the tap to a ShareChannel and asks for the picture;
        // nothing is sent until the page calls share.
        shareView.setShareViewListener(new SimpleShareViewListener() {
            @Override
            public void onShareWeixin() {
                ask(ShareManager.ShareChannel.WEIXIN);
            }

            @Override
            public void onShareMoments() {
                ask(ShareManager.ShareChannel.WEIXIN_CIRCLE);
            }

            @Override
            public void onShareQQ() {
                ask(ShareManager.ShareChannel.QQ);
            }

            @Override
            public void onShareWeibo() {
                ask(ShareManager.ShareChannel.WEIBO);
            }
        });
        setContentView(shareView);
        // The window is pinned to the bottom and stretched to full screen width so the sheet sits
        // as a bottom panel; getWindow can return null, hence the check.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setShareListener(AchievementShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * A tap made before setShareListener is lost, because without a listener nothing is asked.
     */
    private void ask(ShareManager.ShareChannel channel) {
        if (shareListener != null) {
            shareListener.onShareImage(UserUtilsLite.getAvatar(), channel);
        }
    }

    /** Sends the picture at path to the channel and closes the sheet. */
    public void share(String path, ShareManager.ShareChannel channel) {
        ImageShareManager manager = new ImageShareManager(activity);
        manager.setShareImage(path, "", 4);
        // Any channel other than Moments, QQ and Weibo, WEIXIN included, goes to WeChat.
        switch (channel) {
            case WEIXIN_CIRCLE:
                manager.shareToMoments();
                break;
            case QQ:
                manager.shareToQQ();
                break;
            case WEIBO:
                manager.shareToWeibo();
                break;
            default:
                manager.shareToWeixin();
                break;
        }
        // The sheet closes right after the share call, whichever channel was chosen.
        dismiss();
    }

    /** The pictures one under another, as wide as the widest; nulls are left out (all null: null). */
    public static Bitmap mergeBitmaps(Bitmap top, Bitmap middle, Bitmap bottom) {
        int width = 0;
        int height = 0;
        for (Bitmap b : new Bitmap[]{top, middle, bottom}) {
            if (b != null) {
                width = Math.max(width, b.getWidth());
                height += b.getHeight();
            }
        }
        // Zero width or height means every part was null or had no size, so there is nothing to
        // draw.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // Narrower parts are drawn from x 0, so the white fill shows on their right; for example,
        // 720x100 on top of 600x400 gives a 720x500 picture with a 120-pixel white strip beside
        // the lower part.
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Bitmap b : new Bitmap[]{top, middle, bottom}) {
            if (b != null) {
                canvas.drawBitmap(b, 0, y, null);
                y += b.getHeight();
            }
        }
        return merged;
    }
}
