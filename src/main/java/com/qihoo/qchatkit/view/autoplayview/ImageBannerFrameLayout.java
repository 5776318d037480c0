/*
 * Builds an auto-playing party banner from three stacked children: a full-size
 * ImageBannerViewGroup, a half-transparent dot strip along its lower edge, and a small close
 * button in the top-right corner. They are added in that order, so later children draw over
 * earlier ones. addBitmaps inflates one labelled page per PartyBean into the banner and one dot
 * per bean into the strip. The banner group calls back selectImage to move the highlighted dot and
 * clickImageIndex to pass taps on; these taps, like close taps, reach the FrameLayoutLisenner set
 * by the owner. destroy tears the children down, and reInit rebuilds them in the same order.
 */
package com.qihoo.qchatkit.view.autoplayview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.bean.PartyBean;

import java.util.List;

public class ImageBannerFrameLayout extends FrameLayout implements ImageBannerViewGroup.ImageBarnnerViewGroupLisnner, ImageBannerViewGroup.ImageBannerLister {

    private ImageBannerViewGroup   imageBannerViewGroup;
    /**
     * Dot strip whose child count is the number of dots; selectImage casts every child to
     * ImageView, so it must hold only ImageView children.
     */
    private LinearLayout linearLayout;

    private Context     context;


    /**
     * Every constructor builds the children in the same order; changing that order changes which
     * view is drawn on top.
     */
    public ImageBannerFrameLayout(@NonNull Context context) {
        super(context);
        this.context = context;
        initImageBarnnerViewGroup();
        initDotLinearlayout();
        initCloseView();
    }

    public ImageBannerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initImageBarnnerViewGroup();
        initDotLinearlayout();
        initCloseView();
    }

    public ImageBannerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initImageBarnnerViewGroup();
        initDotLinearlayout();
        initCloseView();
    }

    /**
     * Receives page taps and close taps; it may stay null, in which case both are dropped.
     */
    private FrameLayoutLisenner lisenner;


    private void initImageBarnnerViewGroup() {
        imageBannerViewGroup = new ImageBannerViewGroup(getContext());
        LayoutParams      frp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageBannerViewGroup.setLayoutParams(frp);
        imageBannerViewGroup.setBarnnerViewGroupLisnner(this);
        imageBannerViewGroup.setLister(this);
        addView(imageBannerViewGroup);
    }

    /**
     * The strip is 40 raw pixels high, not dp, and spans the full width.
     */
    private void initDotLinearlayout() {
        linearLayout = new LinearLayout(
                getContext());
        LayoutParams llp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 40);
        linearLayout.setLayoutParams(llp);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER); // 设置居中
        addView(linearLayout);
        LayoutParams frp = (LayoutParams) linearLayout.getLayoutParams();
        // Gravity is set on llp, the params the strip was given before it was added, so the strip
        // lands at the bottom edge of the frame.
        llp.gravity = Gravity.BOTTOM;
        linearLayout.setLayoutParams(frp);
       // From API 11 the whole strip, dots included, is drawn at half opacity; older releases
       // instead set the background's alpha to 100 out of 255.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
           linearLayout.setAlpha(0.5f);
       }else{
           linearLayout.getBackground().setAlpha(100);
       }
    }

    /**
     * Inflating with a null parent means the XML root's layout parameters are not applied here, so
     * the banner group's addView decides the page's size. The label shows bean.getNum() through
     * the group_party_label format string.
     */
    private void addBitmapToImageBannerViewGroup(PartyBean bean) {
        if (bean == null) return;
        String url = bean.getIcon();
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_party_label, null);
        SimpleDraweeView imageView = frameLayout.findViewById(R.id.sdv_group_party_background);
        FrescoImageLoader.getInstance().loadImage(imageView, url, "Group_Party");

        LinearLayout ll_group_party_label = frameLayout.findViewById(R.id.ll_group_party_label);
        TextView tv_group_party_label = ll_group_party_label.findViewById(R.id.tv_group_party_label);
        tv_group_party_label.setText(StringUtilsLite.getString(R.string.group_party_label, bean.getNum()));

        imageBannerViewGroup.addView(frameLayout);
    }

    public void setLisenner(FrameLayoutLisenner frameLayoutLisenner) {
        lisenner = frameLayoutLisenner;
    }

    public FrameLayoutLisenner getLisenner() {
        return lisenner;
    }

    /**
     * Called by the banner group when a page is tapped; forwards the index unchanged.
     */
    @Override
    public void clickImageIndex(int index) {
        if (lisenner != null)
            lisenner.clickImageIndex(index);
    }

    /**
     * The close button is 30 dp square; with only RIGHT gravity, FrameLayout places it at the
     * top-right corner.
     */
    private void initCloseView() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_party_close, null);
        LayoutParams llp = new LayoutParams(DisplayUtils.dip2px(30), DisplayUtils.dip2px(30));
        llp.gravity = Gravity.RIGHT;
        frameLayout.setLayoutParams(llp);
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lisenner != null)
                    lisenner.clickClose();
            }
        }); addView(frameLayout);
    }

    /**
     * Appends to whatever is already shown, since nothing is cleared first; call reInit before
     * loading a new list. Highlights the first dot at the end, and with zero or one bean
     * selectImage hides the strip instead.
     */
    public void addBitmaps(List<PartyBean> beans) {
        for (int i = 0; i < beans.size(); i++) {
            addBitmapToImageBannerViewGroup(beans.get(i));
            addDotToLinearlayout();
        }
        selectImage(0);
    }

    private void addDotToLinearlayout() {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are raw pixels.
        params.setMargins(5, 5, 5, 5);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.dot_normal);
        linearLayout.addView(imageView);
    }

    /**
     * Also called by the banner group as the page changes. With three dots and index 1, dot 1 gets
     * dot_select and dots 0 and 2 get dot_normal; an index outside 0..count-1 leaves every dot
     * normal.
     */
    @Override
    public void selectImage(int index) {
        int count = linearLayout.getChildCount();
        if (count <= 1) {
            linearLayout.setVisibility(GONE);
            return;
        }else {
            linearLayout.setVisibility(VISIBLE);
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) linearLayout.getChildAt(i);
            if (i == index) {
                imageView.setImageResource(R.drawable.dot_select);
            } else {
                imageView.setImageResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * destroy removes every child, including the dot strip and the close button, so all three are
     * built again. Pages and dots must then be added again with addBitmaps. The listener is kept.
     */
    public void reInit(){
        destroy();
        initImageBarnnerViewGroup();
        initDotLinearlayout();
        initCloseView();
    }

    /**
     * Lets the banner group release its own work before it is detached along with the other
     * children.
     */
    public void destroy() {
        if (imageBannerViewGroup != null)
            imageBannerViewGroup.destroy();
        this.removeAllViews();
    }

    public interface FrameLayoutLisenner {
        void clickImageIndex(int index);

        void clickClose();
    }


}
