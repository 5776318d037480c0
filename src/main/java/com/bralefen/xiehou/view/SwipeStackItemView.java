/*
 * Inflates the card layout into itself and looks up its views into public fields, which other code
 * reads and fills; this view binds no data and handles no clicks. The nested views are built in
 * code and have AttributeSet constructors, so the layout can declare them. The tags and the gender
 * and age label share the rounded-label style from label(). The show-mode badge holds two
 * animations around an icon and a text. The anchor avatar sits inset inside a ring that the
 * speaking calls show and hide.
 */
package com.bralefen.xiehou.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.xiehou.R;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.List;

/**
 * One card of the encounter stack (XiehouStackAdapter binds it, SwipePlayManager plays the
 * anchor's live on it): the live picture under the cover, the anchor's two info panels with the
 * switch between them, the show-mode badge, the chat lines, the like and pass marks that follow a
 * drag, and the swipe guides.
 */
public class SwipeStackItemView extends FrameLayout {

    public SimpleDraweeView coverImage;
    /** The cover that fades once the live shows its first frame (the same view as coverImage). */
    public SimpleDraweeView coverView;
    public SimpleDraweeView backgroundView;
    public QHVCTextureView playerView;
    public RecyclerView chatListView;
    public TagsLayout tagsLayout;
    public GenderAgeView genderAgeView;
    public TextView distanceText;
    public TextView nameText;
    public TextView astroText;
    public TextView signatureText;
    public View primaryInfoLayout;
    public View secondaryInfoLayout;
    public TextView switchInfoButton;
    public ShowModeView showModeView;
    public AnchorAvatarView anchorAvatarView;
    public View scaleGuideView;
    public View leftGuideView;
    public View rightGuideView;
    public View leftSwipeIndicator;
    public View rightSwipeIndicator;

    public SwipeStackItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.xiehou_stack_item, this, true);
        // A dark fill that shows wherever the inflated layout leaves the card transparent.
        setBackgroundColor(0xFF2A2A38);
        coverImage = coverView = findViewById(R.id.xiehou_card_cover);
        backgroundView = findViewById(R.id.xiehou_card_background);
        playerView = findViewById(R.id.xiehou_card_player);
        chatListView = findViewById(R.id.xiehou_card_chat);
        // A RecyclerView lays out nothing without a layout manager; this one stacks chat lines
        // vertically from top to bottom.
        chatListView.setLayoutManager(new LinearLayoutManager(context));
        tagsLayout = findViewById(R.id.xiehou_card_tags);
        genderAgeView = findViewById(R.id.xiehou_card_gender_age);
        distanceText = findViewById(R.id.xiehou_card_distance);
        nameText = findViewById(R.id.xiehou_card_name);
        astroText = findViewById(R.id.xiehou_card_astro);
        signatureText = findViewById(R.id.xiehou_card_signature);
        primaryInfoLayout = findViewById(R.id.xiehou_card_primary);
        secondaryInfoLayout = findViewById(R.id.xiehou_card_secondary);
        switchInfoButton = findViewById(R.id.xiehou_card_switch);
        showModeView = findViewById(R.id.xiehou_card_show_mode);
        anchorAvatarView = findViewById(R.id.xiehou_card_anchor_avatar);
        scaleGuideView = findViewById(R.id.xiehou_card_guide_scale);
        leftGuideView = findViewById(R.id.xiehou_card_guide_left);
        rightGuideView = findViewById(R.id.xiehou_card_guide_right);
        leftSwipeIndicator = findViewById(R.id.xiehou_card_left_mark);
        rightSwipeIndicator = findViewById(R.id.xiehou_card_right_mark);
    }

    /** A card fills the stack that holds it, whatever its layout params say. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
    }

    /**
     * Only AT_MOST changes, to EXACTLY at the same size: a wrap_content card in a 1080px stack is
     * measured at exactly 1080px. EXACTLY and UNSPECIFIED pass through unchanged.
     */
    private static int fill(int spec) {
        return MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) : spec;
    }

    /**
     * Shared style for small labels: white 11sp centred text with 6dp by 2dp padding, on a
     * background of the given colour with 8dp corners.
     */
    private static TextView label(Context context, int color) {
        TextView text = new AppCompatTextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setGravity(Gravity.CENTER);
        text.setPadding(DisplayUtils.dip2px(6), DisplayUtils.dip2px(2), DisplayUtils.dip2px(6), DisplayUtils.dip2px(2));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(DisplayUtils.dip2px(8));
        text.setBackground(background);
        return text;
    }

    /** The anchor's tags, one label each. */
    public static class TagsLayout extends LinearLayout {
        public TagsLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
        }

        /**
         * Rebuilds all labels on each call. An empty list leaves the row empty, and a null list
         * throws in the loop.
         */
        public void setTags(List<String> tags) {
            removeAllViews();
            for (String tag : tags) {
                // Translucent white behind each tag, with a 6dp gap after every label, including
                // the last.
                TextView label = label(getContext(), 0x66FFFFFF);
                label.setText(tag);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.rightMargin = DisplayUtils.dip2px(6);
                addView(label, params);
            }
        }
    }

    /** The anchor's gender sign and age on a blue (male), pink (female) or grey label. */
    public static class GenderAgeView extends AppCompatTextView {
        public GenderAgeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // A label made only to copy its padding, so this view matches the tags' spacing; its
            // background is set later in setGenderAndAge.
            TextView style = label(context, 0);
            setTextColor(0xFFFFFFFF);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
        }

        /**
         * Matching is exact and case-sensitive. "M" with 25 gives the male sign and 25 on blue,
         * and "F" with 0 gives only the female sign on pink. Any other gender with 30 gives "30"
         * on grey.
         */
        public void setGenderAndAge(String gender, int age) {
            boolean male = "M".equals(gender);
            boolean female = "F".equals(gender);
            String sign = male ? "\u2642" : female ? "\u2640" : "";
            // trim removes the leading space left when there is no sign; an age of zero or less
            // shows no number.
            setText(age > 0 ? (sign + " " + age).trim() : sign);
            GradientDrawable background = new GradientDrawable();
            background.setColor(male ? 0xFF3F8CFF : female ? 0xFFFF4F8B : 0xFF9E9E9E);
            background.setCornerRadius(DisplayUtils.dip2px(8));
            setBackground(background);
            // With neither a known gender nor a positive age the text is empty, and the label is
            // removed from the layout.
            setVisibility(getText().length() == 0 ? GONE : VISIBLE);
        }
    }

    /** The badge of a special room (party room, PK): its icon and description between two animations. */
    public static class ShowModeView extends LinearLayout {
        /**
         * The children in order are the first animation, an 18dp icon, the description with a 4dp
         * left margin, and the second animation. The caller sets their content; nothing here loads
         * an animation.
         */
        public LottieAnimationView firstAnimView;
        public ImageView iconView;
        public TextView descView;
        public LottieAnimationView secondAnimView;

        public ShowModeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            // 6dp padding on the left and 8dp on the right, on a translucent black pill with 14dp
            // corners.
            setPadding(DisplayUtils.dip2px(6), 0, DisplayUtils.dip2px(8), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x99000000);
            background.setCornerRadius(DisplayUtils.dip2px(14));
            setBackground(background);
            firstAnimView = new LottieAnimationView(context);
            addView(firstAnimView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            iconView = new ImageView(context);
            addView(iconView, new LayoutParams(DisplayUtils.dip2px(18), DisplayUtils.dip2px(18)));
            descView = new AppCompatTextView(context);
            descView.setTextColor(0xFFFFFFFF);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            descParams.leftMargin = DisplayUtils.dip2px(4);
            addView(descView, descParams);
            secondAnimView = new LottieAnimationView(context);
            addView(secondAnimView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The anchor's round avatar over a ring that lights while the anchor speaks. */
    public static class AnchorAvatarView extends FrameLayout {
        /**
         * The ring fills the view and the avatar is inset 4dp on every side, so a shown ring
         * appears as a 4dp pink band around the avatar.
         */
        private final View ring;
        private final SimpleDraweeView avatar;

        public AnchorAvatarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            ring = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFFFF4F8B);
            ring.setBackground(circle);
            // Starts hidden; only startSpeakingAnim shows it.
            ring.setVisibility(INVISIBLE);
            addView(ring, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            avatar = new SimpleDraweeView(context);
            avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            // The placeholder shows until an avatar image is displayed.
            avatar.getHierarchy().setPlaceholderImage(R.drawable.xiehou_cover_placeholder);
            int inset = DisplayUtils.dip2px(4);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(inset, inset, inset, inset);
            addView(avatar, params);
        }

        /** frame: the avatar's frame picture (none drawn here); url: the avatar. */
        public void setAvatar(String frame, String url) {
            FrescoImageLoader.getInstance().displayImage(avatar, url, "xiehou");
        }

        /**
         * A plain visibility switch with no animation; repeated calls leave the ring shown.
         */
        public void startSpeakingAnim() {
            ring.setVisibility(VISIBLE);
        }

        public void stopSpeakingAnim() {
            ring.setVisibility(INVISIBLE);
        }
    }
}
