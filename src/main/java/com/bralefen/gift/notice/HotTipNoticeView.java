/*
 * Shows a highlighted one-line notice that slides in from the right screen edge, stays centered,
 * and slides out past the left edge, scrolling its text horizontally first when the text is wider
 * than the space allowed. play measures the text and sizes the container and text view. It then
 * chains createSlideInAnimator, an optional linear scroll animator and createSlideOutAnimator in
 * one AnimatorSet that runs them in sequence. status holds CONSUMEING while that set runs and IDLE
 * once it ends, and clear cancels it. screenWidth and maxTextWidth are set at construction and by
 * updateLayoutForOrientation, and play reads them, so a layout update affects only later calls to
 * play.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.gift.anim.SimpleAnimListener;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class HotTipNoticeView extends RelativeLayout implements AnimViewInterface<Notice> {

    //私有动画容器
    private View tipContainer;
    //显示gift文案
    private TextView textView;
    //显示gift图标
    private ImageView iconView;

    /**
     * Rebuilt by every play call; clear cancels whichever set was built last.
     */
    private AnimatorSet animatorSet;

    private View normalView;
    private View highlightView;

    //布局参数
    int screenWidth;
    //容器最大可用宽度
    int maxTextWidth;
    private int contentPadding;

    /**
     * Left margin given to the text only when it scrolls, so the scroll starts 20 dp in from the
     * container's left edge.
     */
    private int leftMargin;

    /**
     * CONSUMEING from the start of play until the animator set ends or is cancelled, then IDLE;
     * other code reads it through getStatus.
     */
    AnimViewStatus status = AnimViewStatus.IDLE;

    /**
     * Delay in ms before the slide-in moves, applied through createSlideInAnimator.
     */
    private long startDelay = 2000;
    /**
     * Default hold time in ms, used when the notice's worldDuration is 0.5 s or less.
     */
    private long displayDuration = 5000;

    public HotTipNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private ValueAnimator createSlideInAnimator(int start, int end) {
        // Places the view at the start position right away, so it waits off-screen past the right
        // edge during the start delay instead of at its previous position.
        setX(start);
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 300; //动画持续时间
        va.setDuration(mDuration);
        va.setStartDelay(startDelay);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (int) animation.getAnimatedValue();
                setX(animatorValue);
            }
        });
        // The set's end listener hides the view after each run, so it must be made visible again
        // here.
        va.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });
        return va;
    }


    /**
     * Unlike slide-in, the delay is a parameter because it is the hold time before leaving:
     * callers pass either the display time or a fixed 2000 ms after a scroll.
     */
    private ValueAnimator createSlideOutAnimator(int start, int end, long startDelay) {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 300; //动画持续时间
        va.setDuration(mDuration);
        va.setStartDelay(startDelay);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (int) animation.getAnimatedValue();
                setX(animatorValue);
            }
        });
        return va;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.aa8, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Horizontal space the view uses besides the text, 116 dp minus 40 dp; the text may use at
        // most the screen width minus this.
        contentPadding = DisplayUtils.dip2px(116.0F) - DensityUtil.dip2px(40.0F);
        maxTextWidth = (screenWidth - contentPadding);
        context.getResources().getColor(R.color.a14);

        tipContainer = findViewById(R.id.chb);
        textView = (TextView) findViewById(R.id.chd);
        iconView = (ImageView) findViewById(R.id.chc);

        LinearLayout l = (LinearLayout) findViewById(R.id.cha);
        ImageView transLayout = (ImageView) findViewById(R.id.chf);

        normalView = findViewById(R.id.eq5);
        highlightView = findViewById(R.id.eq6);
        leftMargin = DisplayUtils.dip2px(20.0F);
    }

    @Override
    public void clear() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public boolean canPlay(Notice data) {
        // Only notices of type 73 are shown by this view.
        return data.type == 73;
    }

    @Override
    public void play(Notice bean, Animator.AnimatorListener endListener) {
        int strWidth = DisplayUtils.dip2px(200.0F);
        status = AnimViewStatus.CONSUMEING;
        String txt = bean.text;
        // Turns the custom color tags into HTML font tags with color #ffcc00 before Html.fromHtml
        // parses them, so "a<color>b</color>" shows b in that color.
        String realTxt = txt.replace("<color>","<font color=\"#ffcc00\">").replace("</color>","</font>");
        textView.setText(Html.fromHtml(realTxt));
        textView.setOnClickListener(null);
        TextPaint textPaint = textView.getPaint();
        if (textPaint != null) {
            // Width in px of the plain text after the markup is stripped; the 200 dp value above
            // is used only when the paint is null.
            strWidth = (int) textPaint.measureText(textView.getText().toString().trim());
        }

        //默认不显示icon，更换背景颜色并显示
        iconView.setVisibility(View.INVISIBLE);
        highlightView.setVisibility(View.VISIBLE);
        normalView.setVisibility(View.GONE);
        // The container is as wide as the text but capped at maxTextWidth; when capped, the text
        // is wider than its container and scrolls.
        int containerWidth = maxTextWidth > strWidth ? strWidth : maxTextWidth;

        ViewGroup.LayoutParams layoutParams = tipContainer.getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipContainer.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        // The text view keeps its full measured width even when the container is narrower, so the
        // overflow can be slid into view.
        tvParams.width = strWidth;
        tvParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        tvParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(tvParams);

        // Example with containerWidth 600 px, contentPadding 228 px and 20 dp as 60 px on a 1080
        // px screen: totalWidth is 768 and end is (1080 - 768) / 2 = 156, which centers the view,
        // while sliding out to -768 moves it fully off the left edge.
        int totalWidth = containerWidth + contentPadding - DisplayUtils.dip2px(20.0F);
        int end = (screenWidth - totalWidth) / 2;
        animatorSet = new AnimatorSet();
        ValueAnimator in = createSlideInAnimator(screenWidth, end);
        long oneDuration = displayDuration;
        // worldDuration is in seconds; values above 0.5 replace the 5000 ms default, so 3 gives
        // 3000 ms.
        if (bean.worldDuration > 0.5f) {
            oneDuration = (long) (bean.worldDuration * 1000f);
        }
        if (containerWidth < strWidth) {
            // 以偏移的值开始执行
            tvParams.setMargins(leftMargin, 0, 0, 0);
            textView.setLayoutParams(tvParams);
            // Moves the text from leftMargin to containerWidth - strWidth, a negative X that lines
            // its right end up with the container's right edge.
            ValueAnimator translate = ValueAnimator.ofFloat(leftMargin, containerWidth - strWidth);
            // Scroll time keeps the speed at one container width per oneDuration: strWidth 900,
            // containerWidth 600 and oneDuration 5000 give 300 * 5000 / 600 = 2500 ms.
            int duration4Scroll = (int) ((strWidth - containerWidth) * oneDuration * 1.0f / containerWidth);
            translate.setDuration(duration4Scroll);
            translate.setStartDelay(300);
            translate.setInterpolator(new LinearInterpolator());
            translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setX((Float) animation.getAnimatedValue());
                }
            });
            ValueAnimator out = createSlideOutAnimator(end, -totalWidth, 2000);
            // In order: slide in, scroll the text after a 300 ms pause, then hold 2000 ms and
            // slide out.
            animatorSet.playSequentially(in, translate, out);
        } else {
            ValueAnimator out = createSlideOutAnimator(end, -totalWidth, oneDuration);
            // Short text: slide in, hold for oneDuration, then slide out.
            animatorSet.playSequentially(in, out);
        }
        animatorSet.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when clear cancels the set, so cancelling resets status and hides the
                // view as well.
                status = AnimViewStatus.IDLE;
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // setX during a scroll changes translationX, so this puts the text back at its
                // layout position before a new run.
                textView.setTranslationX(0);
            }
        });
        if (endListener != null) {
            // Added after the internal listener, so status is already IDLE when this one is told
            // the set ended.
            animatorSet.addListener(endListener);
        }
        animatorSet.start();
    }

    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    /**
     * Recomputes the widths used by the next play. With toAnchor the slide distance uses the
     * longer screen side, otherwise the shorter, while maxTextWidth always comes from the shorter
     * side. For example, on 1080x2340 toAnchor gives screenWidth 2340 and maxTextWidth 1080 minus
     * contentPadding.
     */
    public void updateLayoutForOrientation(boolean toAnchor) {
        int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenH = getContext().getResources().getDisplayMetrics().heightPixels;
        if (toAnchor) {
            if(screenW<=screenH){
                screenWidth = screenH;
            }else{
                screenWidth = screenW;
                screenW = screenH;
            }
        } else {
            if(screenW<=screenH){
                screenWidth = screenW;
            }else{
                screenWidth = screenH;
                screenW = screenH;
            }
        }
        maxTextWidth = (screenW - contentPadding);
        // Places the view 40 dp below the top of its RelativeLayout parent in either orientation.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (toAnchor) {
            lp.setMargins(0, KMusicManager.dpToPx(40), 0, 0);
        } else {
            lp.setMargins(0, KMusicManager.dpToPx(40), 0, 0);
        }
        setLayoutParams(lp);
    }

}
