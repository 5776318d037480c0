/*
 * Shows a red-package notice as a banner that slides in from the right edge, optionally scrolls
 * long text, then slides out to the left while fading. play() binds the notice text on the UI
 * thread, builds four value animators over shared position fields, and runs them together in one
 * AnimatorSet. Timing comes from start delays: slide-in from 0 to 2 s, text scroll from 3 to 8 s,
 * exit and fade from 8 to 10 s. The status field and view visibility follow the set's start and
 * end callbacks, and clear() cancels the run in progress.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

/**
 * Accepts only notices flagged as red packages (canPlay), and reports CONSUMEING from when the
 * posted play task runs until the set ends.
 */
public class RedPackageMessageView extends RelativeLayout implements AnimViewInterface<Notice> {
    public FrameLayout contentLayout;

    private int screenWidth; // 屏幕宽度
    private int contentWidth;   // 内容宽度（左右各留出20dp边距）

    /**
     * Always 0 here; it is used both as the text's left margin and as the scroll's start value.
     */
    private int startX; // 文字初始X位置：起始位置
    private int textWidth; // 文字宽度，确保完整显示（用于计算结束位置）
    private int bannerWidth; // 文字容器宽度

    /**
     * Written by createCenterAnimator and read by createSlideOutAnimator, so the slide-in animator
     * must be built first.
     */
    private int centerX; // 横幅滑到屏幕中间的X坐标

    /**
     * Replaced on every play and kept so that clear() can cancel the current run.
     */
    private AnimatorSet animatorSet;

    public RelativeLayout container; // 横幅容器
    private TextView textView; // 横幅文字
    private long displayDuration = 5000L; // 文字滚动时长：5秒
    /**
     * Evaluates to 8000 ms, which is the 3000 ms scroll delay plus the 5000 ms scroll, so the exit
     * begins when the scroll ends.
     */
    private long animationDelay = displayDuration + 3000L; // 滑出与淡出动画的延迟

    private AnimViewStatus status = AnimViewStatus.IDLE;

    public String feedId = null;

    public RedPackageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.afj, this, true);

        container = (RelativeLayout) findViewById(R.id.dma);

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Leaves a 20dp margin on each side. For example, 1080 px at density 3 gives 1080 - 60 -
        // 60 = 960.
        contentWidth = screenWidth - dpToPx(20) - dpToPx(20);
        container.getLayoutParams().width = contentWidth;

        ImageView bg = (ImageView) findViewById(R.id.ez);
        ImageView icon = (ImageView) findViewById(R.id.drx);

        textView = (TextView) findViewById(com.qihoo.qchat.R.id.text);
        RelativeLayout textContainer = (RelativeLayout) findViewById(R.id.drw);

        contentLayout = (FrameLayout) findViewById(R.id.dmb);

        int heroSelfColor = context.getResources().getColor(R.color.a4l);

        startX = 0;

        // Stays hidden until the animator set's start callback makes it visible.
        setVisibility(View.INVISIBLE);
    }

    public void setFeedId(String feedid){
        this.feedId = feedid;
    }

    /**
     * Fills the text, then records textWidth and bannerWidth for the scroll decision in play().
     * bannerWidth is contentLayout's width from its latest layout pass, so it is 0 before the
     * first layout.
     */
    private void bindNotice(Notice notice) {
        this.notice = notice;
        String beanCountStr = notice.worldRedPackageCount;
        String contentStr = notice.worldRedPackageContent;
        String imgStr = notice.worldRedPackageUserIcon;
        String nicknameStr = notice.worldRedPackageUserName;

        String template;
        // A different template is chosen only when this view has a feedId and it matches the
        // notice's feedid.
        if (!TextUtils.isEmpty(feedId) && feedId.equals(this.notice.feedid)) {
            template = StringUtils.getString(R.string.c2p);
        } else {
            template = StringUtils.getString(R.string.c2o);
        }

        // Null fields become empty strings, so each placeholder is removed instead of showing
        // "null".
        final String beanCount = beanCountStr == null ? "" : beanCountStr;
        final String content = contentStr == null ? "" : contentStr;
        final String name = nicknameStr == null ? "" : nicknameStr;

        final String text = template.replace("#beanCount#", beanCount).replace("#username#", name).replace("#content#", content);

        // 定位数量所在位置
        int windex = text.indexOf(beanCount);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // An empty count is skipped because indexOf("") returns 0. Otherwise only the first
        // occurrence of the count string gets the colour span.
        if (!TextUtils.isEmpty(beanCount) && windex > -1) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#C1510D"));
            builder.setSpan(redSpan , windex, windex + beanCount.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        textView.setText(builder);

        // 获取文字总宽度，确保文字可完整展示，否则会被容器截取而展示不全
        textWidth = (int)textView.getPaint().measureText(textView.getText().toString());
        // The TextView is widened to the measured text width so that the whole line is laid out
        // rather than clipped by its parent.
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = textWidth;
        textView.setLayoutParams(layoutParams);

        // 文字容器宽度
        bannerWidth = contentLayout.getWidth();

    }

    @Override
    public void clear() {
        // Stops the current animation set, if any. Nothing happens when play has never run.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    @Override
    public boolean canPlay(Notice f) {
        return f.isRedPackage;
    }

    // 第一个动画：滑到中间
    private Animator createCenterAnimator() {
        // Moves the container from just off the right edge to a centred position. With screenWidth
        // 1080 and contentWidth 960, x goes from 1080 to 60.
        ValueAnimator anim = ValueAnimator.ofFloat(screenWidth, (screenWidth - contentWidth) / 2);
        centerX = (screenWidth - contentWidth) / 2;
        anim.setDuration(2000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                container.setX(value);
            }
        });
        return anim;
    }

    // 第三个动画：滑出屏幕（类似第一个动画，反向）
    private Animator createSlideOutAnimator() {
        // Continues from the centred x to minus the content width, so the banner's right edge
        // finishes at x = 0.
        ValueAnimator anim = ValueAnimator.ofFloat(centerX, -contentWidth); // 从中间位置滑出（负宽度确保完全离开）
        anim.setStartDelay(animationDelay); // 延迟8秒（文字滚动结束后）
        anim.setDuration(2000); // 滑出动画时长2秒（与第一个动画一致）
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                container.setX(value);
            }
        });

        return anim;
    }

    // 淡出动画：透明度从1逐渐变为0
    private Animator createFadeOutAnimator() {
        // Runs over the same delay and duration as the slide-out, so the banner fades as it
        // leaves.
        ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f); // 透明度1完全可见 -> 0完全透明
        anim.setStartDelay(animationDelay); // 延迟8秒（与滑出动画同步）
        anim.setDuration(2000); // 淡出时长2秒（与滑出动画一致）
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                container.setAlpha((float) animation.getAnimatedValue());
            }
        });
        return anim;

    }

    // 第二个动画：文字从0滚动到最左侧
    private Animator createTextSlideAnimator() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.setMargins(startX, 0, 0, 0); // 起始位置偏移startX
        textView.setLayoutParams(layoutParams);

        // 结束位置：负的宽度差（文字完全滚出可视区域左侧）
        int endX = bannerWidth - textWidth - 10;
        // The text moves until its right end sits 10 px inside the banner. With bannerWidth 800
        // and textWidth 1200, endX = 800 - 1200 - 10 = -410.
        ValueAnimator anim = ValueAnimator.ofFloat(startX, endX);
        anim.setDuration(displayDuration); // 滚动时长5秒
        anim.setStartDelay(3000L);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 直接设置文字的X坐标，使其从右往左滚
                float value = (float) animation.getAnimatedValue();
                textView.setX(value);
            }
        });
        return anim;
    }

    public int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 20dp at density
        // 2.75 is 55.5, which becomes 56.
        return (int) (dpValue * scale + 0.5f);
    }

    public Notice notice;
    @Override
    public void play(final Notice notice, final Animator.AnimatorListener listener) {
        // Posting runs the whole setup on the UI thread's queue, after any layout already pending,
        // so the measured widths are current there.
        post(new Runnable() {
            @Override
            public void run() {

                status = AnimViewStatus.CONSUMEING;
                // 绑定数据
                bindNotice(notice);

                Animator inAnim = createCenterAnimator();

                Animator scrollAnim = null;
                // The scroll is added only when the text is wider than its container. If
                // bannerWidth is still 0, any non-empty text scrolls.
                if (textWidth > bannerWidth) {
                    scrollAnim = createTextSlideAnimator();
                }

                Animator outAnim = createSlideOutAnimator();
                Animator fadeAnim = createFadeOutAnimator();

                animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // 动画开始时确保文字起始位置正确
                        textView.setTranslationX(0);
                        // Undoes what the previous run left behind: alpha at 0 from the fade here,
                        // and the scroll offset through the translation reset above.
                        container.setAlpha(1f); // 重置透明度
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Marks the view free for the next notice and hides it.
                        status = AnimViewStatus.IDLE;
                        setVisibility(View.INVISIBLE); // 动画结束后隐藏
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                if (listener != null) {
                    // The caller's listener is added after the internal one, so it hears about
                    // start and end only after status and visibility have been updated.
                    animatorSet.addListener(listener);
                }

                if (scrollAnim != null) {
                    // All parts start together, and their start delays alone put them in order.
                    // The total run is 10 s whether or not the scroll is present.
                    animatorSet.playTogether(inAnim, scrollAnim, outAnim, fadeAnim);
                } else {
                    animatorSet.playTogether(inAnim, outAnim, fadeAnim);
                }

                animatorSet.start();
            }
        });
    }

    // 根据屏幕方向重新计算宽度；内容宽度取屏幕较短边
    public void updateLayoutSize(boolean isFullWidth) {
        int tempScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int tempScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Full width uses the longer side as screenWidth; otherwise the shorter side is used.
        // Content width is always the shorter side minus 40dp. For example, a 1080x2340 screen at
        // density 3 in full width gives screenWidth 2340 and content 960.
        if (isFullWidth) {
            if (tempScreenWidth <= tempScreenHeight) {
                screenWidth = tempScreenHeight;
            } else {
                screenWidth = tempScreenWidth;
                tempScreenWidth = tempScreenHeight;
            }
        } else if (tempScreenWidth <= tempScreenHeight) {
            screenWidth = tempScreenWidth;
        } else {
            screenWidth = tempScreenHeight;
            tempScreenWidth = tempScreenHeight;
        }

        contentWidth = tempScreenWidth - dpToPx(20) - dpToPx(20);
        container.getLayoutParams().width = tempScreenWidth - dpToPx(20) - dpToPx(20);
    }
}
