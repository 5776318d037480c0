/*
 * Shows two rounded images side by side, taken from the first two cards of a banner feed, and
 * reports taps to a listener. Building the view inflates the layout, hooks both images to onClick
 * and rounds their corners. updateView then stores the feed, sizes both images from the screen
 * width and loads their URLs. onClick maps the tapped image to card 0 or 1 and hands that card to
 * the listener, which only happens once a feed has been stored.
 */
package com.bralefen.nearby.live.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.nearby.live.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

/**
 * 显示方式：
 * 半个版块。
 */
public class NearbyHalfBannerView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = NearbyHalfBannerView.class.getSimpleName();

    private SimpleDraweeView leftImage;
    private SimpleDraweeView rightImage;
    private NearbyHalfBannerView.NearbyHalfBannerListener listener;

    private Context context;

    private ActivityBannerFeed bannerFeed;

    /**
     * Height-to-width factor that adjustLayoutParams reads through getHeightRatio.
     */
    private static float heightRatio = 0.34285715f;

    public NearbyHalfBannerView(Context context) {
        super(context);
        initView(context);
    }

    public NearbyHalfBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NearbyHalfBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 调整布局的比例。
     */
    private void adjustLayoutParams(SimpleDraweeView view){
        // The cast requires the image's layout params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Each image takes half of the screen width minus a 5dp gap, using integer division. For
        // example, on a 1080px screen where dpToPx(5.0f) gives 15, the width is (1080 - 15) / 2 =
        // 532.
        lp.width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(5.0f)) / 2;
        // The cast truncates the result. Continuing the example, 532 * 0.34285715 is about 182.4,
        // so the height becomes 182.
        lp.height = (int) (lp.width * getHeightRatio());
        view.setLayoutParams(lp);

        LivingLog.logInfo(TAG,"**adjustHalfBannerLayoutParams**" + "lp.width=" + lp.width + ",lp.height==" + lp.height);
    }

    private void initView(Context context) {
        LivingLog.logInfo(TAG, "**initView**");
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.nearby_half_banner_view, this, true);
        leftImage = (SimpleDraweeView) this.findViewById(R.id.left_banner_image);
        rightImage = (SimpleDraweeView) this.findViewById(R.id.right_banner_image);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        //对图像进行简单的圆角，并且设置圆角的半径。
        setRoundedCorners(leftImage,6.0f);
        setRoundedCorners(rightImage,6.0f);
    }

    /**
     * Replaces the view's whole hierarchy with a default one that carries only this rounding. Any
     * earlier hierarchy settings on the view are lost.
     */
    private void setRoundedCorners(SimpleDraweeView simpleDraweeView,float radius){
        RoundingParams roundingParams = new RoundingParams();
        // The radius is given in dp and converted to pixels for the current display.
        roundingParams.setCornersRadius(DisplayUtils.dpToPx(radius));
        //创建GenericDraweeHierarchy。
        GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
        genericDraweeHierarchy.setRoundingParams(roundingParams);
        simpleDraweeView.setHierarchy(genericDraweeHierarchy);
    }

    /**
     * 获取比例系数。
     */
    protected float getHeightRatio() {
        // Subclasses can override this method to change the height that adjustLayoutParams
        // computes.
        return heightRatio;
    }

    public ActivityBannerFeed getBannerFeed() {
        // Stays null until updateView has received a feed with at least two cards.
        return bannerFeed;
    }

    public void setListener(NearbyHalfBannerListener listener) {
        // May be null; onClick checks for that before calling it.
        this.listener = listener;
    }

    /**
     * 更新视图。
     */
    public void updateView(ActivityBannerFeed activityBannerFeed) {
        LivingLog.logInfo(TAG, "**updateView**" + "activityBannerFeed=" + activityBannerFeed);
        // Needs at least two cards. With a null feed or fewer cards the call does nothing, and the
        // earlier feed, sizes and images stay as they were.
        if (activityBannerFeed != null && (activityBannerFeed.cards != null && activityBannerFeed.cards.size() >= 2)) {
            // Storing the feed here lets onClick index cards 0 and 1 without a bounds check.
            bannerFeed = activityBannerFeed;

            //调整布局
            adjustLayoutParams(leftImage);
            adjustLayoutParams(rightImage);

            String leftUrl = activityBannerFeed.cards.get(0).image;
            String rightUrl = activityBannerFeed.cards.get(1).image;

            // An empty URL skips loading, so that image keeps whatever it showed before.
            if (!TextUtils.isEmpty(leftUrl)) {// 左侧图片
                FrescoImageLoader.getInstance().displayImage(leftImage, leftUrl, "fujin");
            }
            if (!TextUtils.isEmpty(rightUrl)) {// 右侧图片
                FrescoImageLoader.getInstance().displayImage(rightImage, rightUrl, "fujin");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 marks a click from any view other than the two images; such clicks are dropped.
        int position = -1;

        if (v.getId() == R.id.left_banner_image) {
            position = 0;
        } else if (v.getId() == R.id.right_banner_image) {
            position = 1;
        }

        if (position >= 0) {
            if (listener != null && bannerFeed != null){
                // bannerFeed is set only by a successful updateView; a click before then is
                // ignored.
                listener.onCardClick(position, bannerFeed.cards.get(position));
            }
        }
    }

    /**
     * Receives the tapped card's index (0 for left, 1 for right) and that card from the stored
     * feed.
     */
    public interface NearbyHalfBannerListener {
        void onCardClick(int position, CardInfo card);
    }
}
