/*
 * One scrolling row that slides leftward across its parent. show binds a FlyItem and styles the
 * inflated avatar, name, level and content views, then on the next frame builds a linear
 * ValueAnimator that moves the view from startX until it is fully off the left edge. While
 * sliding, it offers the onFlyListener one edge crossing when its right edge passes edgeX, and it
 * reports when the animation ends. reset cancels the animator and hides the view so the row can be
 * reused; fastSing and passedEdge are per-show state that show writes first.
 */
package com.bralefen.detail.fly;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.knightgroup.view.UserLevelView;
import com.qihoo.qchatkit.R;

public class FlyItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Item currently bound; show sets it before updateView, the animator callbacks and onClick
     * read it.
     */
    public FlyItem flyItem;

    /**
     * Rebuilt by initAnimator on every show; reset strips its listeners and cancels it.
     */
    public ValueAnimator animator;

    private OnFlyItemClickListener itemClickListener;
    private onFlyListener flyListener;

    private GoldBorderRoundedView avatarView;
    private TextView nameView;
    private TextView contentView;
    private ImageView backgroundView;
    private SimpleDraweeView avatarImage;
    private UserLevelView levelView;
    /**
     * Set once the listener accepts an edge crossing, so onPassEdge is not reported twice in one
     * run, and read at animation end to decide whether a final onPassEdge(0) is needed. show and
     * reset clear it.
     */
    boolean passedEdge = false;
    /**
     * Content paddings in px, converted once in init; the icon variant leaves 43dp on the right
     * instead of 15dp.
     */
    private int leftPadding, rightPadding, rightPaddingWithIcon, rightPaddingWithLevel;
    private LogManager logger = LogManager.getInstance();

    public FlyItemView(Context context) {
        super(context);
        init(context);
    }

    public FlyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the row layout into this view and resolves the child views once, so updateView can
     * restyle them for every reused item.
     */
    private void init(Context context) {
        View view = RelativeLayout.inflate(context, com.ixvavan.kuaiya.R.layout.tr, this);
        avatarView = (GoldBorderRoundedView) view.findViewById(com.ixvavan.kuaiya.R.id.are);
        setOnClickListener(this);
        nameView = (TextView) view.findViewById(com.ixvavan.kuaiya.R.id.arg);
        contentView = (TextView) view.findViewById(com.ixvavan.kuaiya.R.id.arh);
        backgroundView = (ImageView) view.findViewById(com.ixvavan.kuaiya.R.id.b_6);
        avatarImage = (SimpleDraweeView) view.findViewById(com.ixvavan.kuaiya.R.id.arf);
        levelView = (UserLevelView) view.findViewById(com.ixvavan.kuaiya.R.id.ari);

        leftPadding = DisplayUtils.dpToPx(0);
        rightPadding = DisplayUtils.dpToPx(15);
        rightPaddingWithIcon = DisplayUtils.dpToPx(43);
        rightPaddingWithLevel = DisplayUtils.dpToPx(15);
    }

    /**
     * Styles the row in stages: background placement from layout, look from type and chatType
     * (only when the sender is non-null), then the content text, and finally 70% background
     * opacity.
     */
    private void updateView(FlyItem faceItem) {

        logger.i("FlyItem_manager","update view :"+faceItem.text);
        AuchorBean auchorBean = faceItem.sender;
        // Clears any drawable left by a previous item, because the same view is reused for many
        // items.
        contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        // The "full" layout stretches the background from the name's top to the content's bottom,
        // using small negative margins; any other layout value covers only the content row.
        if(TextUtils.equals(faceItem.layout,"full")){
            bgLayoutParams.topMargin = -DisplayUtils.dpToPx(2);
            bgLayoutParams.leftMargin = DisplayUtils.dpToPx(5);
            bgLayoutParams.bottomMargin = -DisplayUtils.dpToPx(4);

            bgLayoutParams.addRule(RelativeLayout.ALIGN_TOP, com.ixvavan.kuaiya.R.id.arg);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, com.ixvavan.kuaiya.R.id.are);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, com.ixvavan.kuaiya.R.id.arh);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.ixvavan.kuaiya.R.id.arh);
        }else{
            bgLayoutParams.topMargin = 0;
            bgLayoutParams.leftMargin = DisplayUtils.dpToPx(15);
            bgLayoutParams.bottomMargin = 0;

            bgLayoutParams.addRule(RelativeLayout.ALIGN_TOP, com.ixvavan.kuaiya.R.id.arh);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, com.ixvavan.kuaiya.R.id.are);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, com.ixvavan.kuaiya.R.id.arh);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.ixvavan.kuaiya.R.id.arh);
        }

        // Reassigning the params makes the rule and margin changes take effect.
        backgroundView.setLayoutParams(bgLayoutParams);
        // With a null sender none of the styling below runs, so colors, paddings and avatar keep
        // whatever the previous item set.
        if ((auchorBean != null)) {
            // Types -1, -2 and -3 show the default photo, no name, a hidden icon and level 0 on a
            // fixed background.
            if ((faceItem.type == -1) ||
                    (faceItem.type == -2 || faceItem.type == -3)) {
                String url = "res://" + BaseApplication.getContext().getPackageName() + "/" + com.ixvavan.kuaiya.R.drawable.room_default_photo;
                avatarView.setAuthor(null, url, 2, 0);
                nameView.setText("");
                avatarImage.setVisibility(INVISIBLE);
                backgroundView.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.qf);
                contentView.setPadding(leftPadding, 0, rightPadding, 0);
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                levelView.setLevel(0, true, false, false);
            } else {
                // chatType 84 adds a right-side drawable to the content and colors the name
                // chat_yellow, using rightPaddingWithLevel.
                if (faceItem.chatType == 84) {
                    backgroundView.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.qf);
                    contentView.setPadding(leftPadding, 0, rightPaddingWithLevel, 0);
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ixvavan.kuaiya.R.drawable.bfz, 0);
                    contentView.setTextColor(getContext().getResources().getColor(R.color.white));
                    nameView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.chat_yellow));
                    avatarImage.setVisibility(INVISIBLE);
                } else {
                    // Every other message gets a rounded rectangle with a 100dp corner radius,
                    // filled with the item's color.
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setGradientType(GradientDrawable.RECTANGLE);
                    shape.setCornerRadius(DisplayUtils.dpToPx(100));
                    // -0x1000000 is 0xFF000000, opaque black. It is used when color is empty or
                    // when Color.parseColor throws IllegalArgumentException: "#FF0000" parses, but
                    // "#12" falls back to black.
                    int color = -0x1000000;
                    if (TextUtils.isEmpty(faceItem.color)) {
                        shape.setColor(color);
                    } else {
                        try {
                            shape.setColor(Color.parseColor(faceItem.color));
                        } catch (Exception e) {
                            shape.setColor(color);
                        }
                    }
                    backgroundView.setBackground(shape);
                    // A non-empty icon URL shows avatarImage and widens the content's right
                    // padding to 43dp to make room for it.
                    if (!TextUtils.isEmpty(faceItem.icon)) {
                        avatarImage.setVisibility(VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(avatarImage, faceItem.icon, "live");
                        contentView.setPadding(leftPadding, 0, rightPaddingWithIcon, 0);
                    } else {
                        avatarImage.setVisibility(INVISIBLE);
                        contentView.setPadding(leftPadding, 0, rightPadding, 0);
                    }
                    contentView.setTextColor(getContext().getResources().getColor(R.color.white));
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    nameView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                }

                //头像、昵称和等级
                avatarView.setAuthor(auchorBean, null, 0, 0);

                nameView.setText(auchorBean.getVerifiedName());
                nameView.setVisibility(VISIBLE);

                // The level view takes the official, VIP club and mystery flags along with the
                // level, so all four come from the same sender.
                levelView.setLevel(auchorBean.getShowLevel(),auchorBean.isOfficial(), auchorBean.isVIPClub(), auchorBean.isMysteryOnline());

                //进场消息使用专用颜色
                if (faceItem.chatType == -102) {
                    contentView.setTextColor(getContext().getResources().getColor(R.color.join_title));
                }
            }
        }
        // Type -1 renders three parts (a label, the sender name and a level string), each colored
        // by the matching colors entry through buildColoredText.
        if (faceItem.type == -1) {
            String faceItemText = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8u);
            String auchorName = auchorBean.getVerifiedName();
            String level = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8x,auchorBean.level);
            SpannableStringBuilder s = buildColoredText(BaseApplication.getContext(),
                    true, format, colors,
                    faceItemText,
                    auchorName,
                    level);
            contentView.setText(s);
        } else if (faceItem.type == -2) {
            // When logging is enabled, an empty text also raises a toast before the fallback
            // string replaces it.
            if(LivingLog.isLogEnabled() && TextUtils.isEmpty(faceItem.text)){
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.a90));
            }
            // Replacing null or empty text here keeps text.length() below from being called on
            // null and keeps the span range non-empty.
            if(TextUtils.isEmpty(faceItem.text)){
                faceItem.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8v);
            }

            SpannableStringBuilder s = new SpannableStringBuilder(faceItem.text);
            // The whole message is colored with colors[0].
            ForegroundColorSpan fontColor = new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[0]));
            s.setSpan(fontColor, 0, faceItem.text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(s);
        } else if(faceItem.chatType == 84){
            String suffix = StringUtils.getString(com.ixvavan.kuaiya.R.string.a91);
            String sendTo = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8t);
            if(faceItem.sender != null && faceItem.receiver != null && TextUtils.equals(faceItem.sender.uid, faceItem.receiver.uid)){
                sendTo = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8y);
            }
            String prefix = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8z,sendTo);
            SpannableStringBuilder builder = new SpannableStringBuilder(prefix + suffix);
            contentView.setText(builder);
        } else {
            // Song items in fastSing mode color only the suffix and add a right drawable. For
            // example, title "Abc" gives prefix "Abc " of length 4, so the span covers from 4 to 4
            // plus the suffix length.
            if (faceItem.songid > 0) {
                if (fastSing) {
                    String title = faceItem.text;
                    String prefix = title + " ";
                    String suffix = StringUtils.getString(com.ixvavan.kuaiya.R.string.a8w);
                    SpannableStringBuilder builder = new SpannableStringBuilder(prefix + suffix);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[0]));
                    builder.setSpan(fontColor, prefix.length(), prefix.length() + suffix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    contentView.setText(builder);
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ixvavan.kuaiya.R.drawable.subtitle_fastsing, 0);
                } else {
                    contentView.setText(faceItem.text);
                }
            } else {
                contentView.setText(faceItem.text);
            }

            // Only normal items reach this point. If the name plus 29.86dp is wider than the
            // content text, the right padding grows by the gap plus 5dp, so the background aligned
            // to the content stays wide enough; for example, pw 260px and cw 180px add 80px plus
            // 5dp.
            float cw = contentView.getPaint().measureText(contentView.getText().toString());
            float pw = DisplayUtils.dpToPx(29.86f);
            if (nameView.getVisibility() == VISIBLE) {
                String name = nameView.getText().toString();
                pw += nameView.getPaint().measureText(name);
            }

            if (pw > cw) {
                int diff = (int) (pw - cw) + DisplayUtils.dpToPx(5);
                contentView.setPadding(contentView.getPaddingLeft(), 0, contentView.getPaddingRight() + diff, 0);
            }
        }

        // Sets the background to 70% opacity: 255 * 0.7 truncates to 178. This applies to
        // whichever background was set above, either a resource or the shape.
        Drawable drawable = backgroundView.getBackground();
        if (drawable != null) {
            int a = (int) (255 * 0.7f);
            drawable.setAlpha(a);
        }

        // Text and padding changed, so the view must be measured again; initAnimator reads
        // getWidth on the next frame.
        requestLayout();
    }

    /**
     * Color resource ids indexed by argument position in buildColoredText, so there must be at
     * least as many entries as arguments; type -2 and fastSing use only the first.
     */
    private int[] colors = {
            R.color.chat_yellow,
            R.color.alpha80_white,
            R.color.chat_yellow
    };

    String format = "%s %s %s";
    /**
     * Shared scratch buffer for buildColoredText, emptied at the start of every call.
     */
    StringBuffer textBuffer = new StringBuffer();

    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise move the view back and notify flyListener.
     */
    public void reset() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        setVisibility(INVISIBLE);
        passedEdge = false;
    }

    /**
     * Joins args with no separators and gives piece i the color colors[i], advancing start by each
     * piece's length. For example, pieces of lengths 4, 5 and 3 get spans [0,4), [4,9) and [9,12).
     * colors must have at least args.length entries, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public SpannableStringBuilder buildColoredText(Context context,
                                                   boolean bold, String format, int[] colors, String... args) {
        int index = 0;
        int l = args.length;
        int start = 0;
        textBuffer.delete(0, textBuffer.length());
        for (int i = 0; i < l; ++i) {
            textBuffer.append(args[i]);
        }
        SpannableStringBuilder s = new SpannableStringBuilder(
                textBuffer.toString());

        for (index = 0; index < l; ++index) {
            int color = colors[index];
            ForegroundColorSpan fontColor = new ForegroundColorSpan(
                    context.getResources().getColor(color));
            s.setSpan(fontColor, start, start + args[index].length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            start += args[index].length();
        }
        return s;
    }

    /**
     * Slides from startX to endX = -width, i.e. until fully off the left edge.
     * duration is only logged; speed is fixed at 40 dp per second, so a 400dp distance takes 10000
     * ms.
     */
    public void initAnimator(final int startX, final int duration, final int edgeX) {
        // getWidth is read here, one frame after updateView requested layout, so the end point
        // reflects the new content.
        int endX = 0 - getWidth();
        // pxToDp converts the travel distance before scaling by 1000/40. For example, startX at
        // 200dp and width 160dp give 360dp, which is 9000 ms.
        int dr = (int) (DisplayUtils.pxToDp(startX - endX) * 1000 / 40.0);//按移动距离计算时长，保证速度一致
        logger.i("FlyItem_manager",
                "initAnimator: start:" + startX + " end " + endX + ", duration:" + duration + ", real:" + dr + " getWidth:"+getWidth()+" text"+flyItem.text);
        // FloatEvaluator accepts the boxed Integer endpoints as Numbers and returns Float, which
        // the float cast in the update listener depends on.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), startX, endX);

        animator.setDuration(dr);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                setX(x);
                // rx is the view's right edge in parent coordinates.
                float rx = x + FlyItemView.this.getWidth();
                // Once the row is fully past the left edge, the cancel is posted rather than made
                // inside this update callback; cancel then leads to onAnimationEnd.
                if (rx < 0) {
                    logger.i("FlyItem_manager", "animation passed rightX < 0 rightX" + rx +" getWidth:"+FlyItemView.this.getWidth()+" animatedValue:"+x);
                    post(new Runnable() {

                        @Override
                        public void run() {
                            animator.cancel();
                        }
                    });
                }
                // The crossing is offered on every frame until the listener returns true; a false
                // return means it is offered again on the next frame.
                if (rx < edgeX && !passedEdge) {
                    logger.i("FlyItem_manager", "animation passed " + flyItem.text + " rightX:" + rx + " fraction:" + edgeX);
                    if (flyListener != null && flyListener.onPassEdge(FlyItemView.this, rx)) {
                        passedEdge = true;
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible only when the animation actually starts, one frame
                // after show.
                setVisibility(VISIBLE);
                // Song items tell the click listener that a song has started.
                if (flyItem.songid > 0) {
                    if (itemClickListener != null && flyItem != null) {
                        itemClickListener.onSongStart();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden and moved back to startX, so it waits off-path at the start
                // point until it is reused.
                setVisibility(INVISIBLE);
                setX(startX);
                logger.i("FlyItem_manager", "animation onAnimationEnd" + flyItem.text + " x:" + getX()+" getWidth:"+getWidth()+" text "+flyItem.text);
                // onAnimationFinished comes first. If no edge crossing was accepted, onPassEdge
                // with rightX 0 follows, so the owner still gets one edge notification per run.
                if (flyListener != null) {
                    flyListener.onAnimationFinished(FlyItemView.this);
                }
                if (!passedEdge && flyListener != null) {
                    flyListener.onPassEdge(FlyItemView.this, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * onPassEdge returns true to accept the crossing, and only then is passedEdge set.
     * onAnimationFinished fires at the end of every run that still has its listeners.
     */
    public interface onFlyListener {

        /**
         * 滑过指定边界回调
         */
        boolean onPassEdge(FlyItemView item, float rightX);

        /**
         * 动画结束后回调
         */
        void onAnimationFinished(FlyItemView view);
    }

    /**
     * Drops both listeners; the animator's callbacks check them for null and skip the calls.
     */
    public void clearListeners() {
        flyListener = null;
        itemClickListener = null;
    }

    public interface OnFlyItemClickListener {

        void onItemClick(FlyItemView item);

        void onSongStart();
    }

    public void setOnFlyItemClickListener(OnFlyItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnFlyListener(onFlyListener listener) {
        flyListener = listener;
    }

    /**
     * fastSing and passedEdge are set before updateView, which reads fastSing. The animator is
     * created in a posted runnable so getWidth reflects the layout that updateView requested.
     */
    public void show(final FlyItem faceItem,final int startX,final int duration, final int edgeX,boolean fastSing) {
        this.fastSing = fastSing;
        passedEdge = false;
        flyItem = faceItem;
        updateView(faceItem);
        post(new Runnable() {
            @Override
            public void run() {
                initAnimator(startX, duration, edgeX);
                animator.start();
            }
        });
    }

    /**
     * Written by show for each item and read by updateView for song items.
     */
    private boolean fastSing;

    /**
     * A click is forwarded only while an item is bound and a listener is set.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null && flyItem != null) {
            itemClickListener.onItemClick(this);
        }
    }
}
