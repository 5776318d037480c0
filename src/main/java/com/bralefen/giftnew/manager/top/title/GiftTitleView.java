/*
 * Renders the title panel above a selected gift: gift name, a tap-through arrow, an optional row
 * linking receiver and sender profiles, a star progress bar with target text, and a description
 * capped in height. Its GiftTitleViewManager receives gift events once setEventSubject attaches
 * it, and it calls bindTitle and bindCollection to fill the view. bindTitle first hides every
 * section and then shows only those with data, storing the link on the arrow and the people beans
 * on the name views as tags. Taps read those tags back: the content area opens the link through
 * JumpUtils, and a name opens that person's profile and posts HIDE_GIFT_VIEW.
 */
package com.bralefen.giftnew.manager.top.title;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.gift.model.GiftPictorialTitleBean;
import com.bralefen.detail.gift.views.PictorialProgressView;
import com.bralefen.giftnew.data.GiftTitleData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class GiftTitleView extends LinearLayout implements View.OnClickListener {
    private ScrollView scrollView;//适应gift_title_desc高度
    private TextView titleView;
    private TextView descText;
    private PictorialProgressView progressView;
    private TextView targetText;
    /**
     * Built during field initialisation, before initViews runs, so it holds this view but no
     * subject until setEventSubject attaches one.
     */
    public GiftTitleViewManager viewManager = new GiftTitleViewManager(this);
    private ImageView arrowView;
    private View contentView;
    /**
     * Time of the last accepted tap on the content area, used by onTitleClicked to drop taps that
     * come within 500 ms.
     */
    private long lastClickTime = 0L;

    private View personRow;
    private TextView receiverLabel;
    private TextView receiverName;
    private TextView senderLabel;
    private TextView senderName;
    private GiftEventSubject eventSubject;

    public GiftTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Acts only when setReceiver stored an AuchorBean as the tag; with the placeholder name the
     * tag is null and the tap does nothing. After launching the profile it posts HIDE_GIFT_VIEW,
     * which the view manager answers by hiding this view.
     */
    private void openReceiverProfile() {
        if (receiverName != null) {
            AuchorBean author = (AuchorBean) receiverName.getTag();
            if (author != null) {
                PersonalActivity.launch(getContext(), author.uid, "", 0);
                if (eventSubject != null) {
                    final GiftEvent event = GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "clickReceiver");
                    eventSubject.notifyEvent(event);
                }
            }
        }
    }

    /**
     * Same as openReceiverProfile but for the sender tag, with a different source string on the
     * event.
     */
    private void openSenderProfile() {
        if (senderName != null) {
            AuchorBean author = (AuchorBean) senderName.getTag();
            if (author != null) {
                PersonalActivity.launch(getContext(), author.uid, "", 0);
                if (eventSubject != null) {
                    final GiftEvent event = GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "clickSender");
                    eventSubject.notifyEvent(event);
                }
            }
        }
    }

    private void onTitleClicked() {
        // Taps less than 500 ms after the previous accepted one are ignored; the timestamp is
        // updated only after this check.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (arrowView != null) {
            // The arrow's tag is the link set by bindTitle; an invisible arrow means no link was
            // available.
            if (arrowView.isShown() && arrowView.getTag() != null) {
                if (viewManager != null) {
                    GiftTitleData data = viewManager.getTitleData();
                    if (data != null) {
                        if (data.giftModel != null) {
                            String giftid = data.giftModel.giftid;
                            String authorid = data.authorId;
                            String feedid = data.feedId;
                            // The tag is a String here, since bindTitle sets it only from link.
                            JumpUtils.H5Inner inter = JumpUtils.H5Inner.create((String) arrowView.getTag());
                            inter.setGiftId(giftid);
                            inter.setAuthorId(authorid);
                            inter.setFeedId(feedid);
                            inter.jump();
                        }
                    }
                }
            }
        }
    }

    /**
     * The lookups assume the inflated layout contains every id below; clicks from all five
     * listened views go through onClick.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT);
        LayoutInflater.from(context).inflate(R.layout.wh, this);
        titleView = findViewById(R.id.aw3);

        contentView = findViewById(R.id.avh);
        contentView.setOnClickListener(this);
        arrowView = findViewById(R.id.avg);

        progressView = findViewById(R.id.aww);
        targetText = findViewById(R.id.awv);
        scrollView = findViewById(R.id.axc);
        descText = findViewById(R.id.avi);

        personRow = findViewById(R.id.axk);
        receiverLabel = (TextView) findViewById(R.id.axl);
        receiverName = (TextView) findViewById(R.id.axm);
        senderLabel = (TextView) findViewById(R.id.axn);
        senderName = (TextView) findViewById(R.id.axo);
        receiverLabel.setOnClickListener(this);
        receiverName.setOnClickListener(this);
        senderLabel.setOnClickListener(this);
        senderName.setOnClickListener(this);
    }

    /**
     * Removes the manager from the subject and cancels the shared title request.
     */
    public void detachObserver() {
        if (viewManager != null) {
            viewManager.release();
        }
    }

    public GiftEventSubject getEventSubject() {
        return eventSubject;
    }

    /**
     * Stores the subject for the click events and registers the manager as its observer;
     * GiftTitleViewManager also passes this same subject to GiftTitleManager.
     */
    public void setEventSubject(final GiftEventSubject subject) {
        this.eventSubject = subject;
        viewManager.attach(subject);
    }

    /**
     * Returns false for a non-Activity context, so callers then treat the view as live.
     */
    public boolean isActivityFinishing() {
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * The tag carries the bean for openReceiverProfile. A missing receiver or verified name shows
     * the placeholder string and clears the tag, so tapping it does nothing.
     */
    public void setReceiver(final AuchorBean receiver) {
        if (receiverName != null) {
            if (receiver != null && !TextUtils.isEmpty(receiver.getVerifiedName())) {
                receiverName.setText(receiver.getVerifiedName());
                receiverName.setTag(receiver);
            } else {
                receiverName.setText(StringUtils.getString(R.string.abs));
                receiverName.setTag(null);
            }
        }
    }

    public void setSender(final AuchorBean sender) {
        if (senderName != null) {
            if (sender != null && !TextUtils.isEmpty(sender.getVerifiedName())) {
                senderName.setText(sender.getVerifiedName());
                senderName.setTag(sender);
            } else {
                senderName.setText(StringUtils.getString(R.string.abs));
                senderName.setTag(null);
            }
        }
    }

    /**
     * The title record supplies the people and the collection; giftname, desc and link come from
     * the gift model. A non-empty title_link replaces link. The content container is shown only if
     * at least one of description, people or collection is present.
     */
    public void bindTitle(GiftPictorialTitleBean dataBean, String giftname, String desc, String link) {
        boolean bCollectionShown = false;
        boolean bPersonShown = false;
        boolean bDescShown = false;

        // The background is reset on every bind because the no-description case below switches it.
        contentView.setBackgroundResource(R.drawable.qz);

        personRow.setVisibility(GONE);
        progressView.setVisibility(GONE);
        targetText.setVisibility(GONE);
        scrollView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        //connected person
        String personLink = "";
        // Only the presence of the title object decides the people row; setReceiver and setSender
        // fall back to the placeholder for missing names.
        if (dataBean != null && dataBean.title != null) {
            bPersonShown = true;
            setReceiver(dataBean.title.title_receiver);
            setSender(dataBean.title.title_sender);
            personLink = dataBean.title.title_link;
            personRow.setVisibility(VISIBLE);
        }
        //collection
        if (dataBean != null && dataBean.collection != null) {
            bCollectionShown = true;
            progressView.setVisibility(VISIBLE);
            targetText.setVisibility(VISIBLE);
            bindCollection(dataBean.collection);
        }

        titleView.setText(giftname);

        // Example: with a gift link and a title_link both set, the arrow gets title_link. With
        // both empty the arrow becomes INVISIBLE, keeping its space, and onTitleClicked ignores
        // taps.
        if (!TextUtils.isEmpty(personLink)) {
            link = personLink;
        }
        if (TextUtils.isEmpty(link)) {
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setTag(link);
        }

        descText.setText(StringUtils.toDisplayText(desc));
        // With no description but with people or collection shown, the container takes the
        // alternate background.
        if (TextUtils.isEmpty(desc)) {
            if (bCollectionShown || bPersonShown) {
                contentView.setBackgroundResource(R.drawable.r0);
            }
        } else {
            bDescShown = true;
            scrollView.setVisibility(VISIBLE);
        }

        if (bDescShown || bCollectionShown || bPersonShown) {
            contentView.setVisibility(VISIBLE);
        }

        // The height goes back to WRAP_CONTENT first, so the new text is measured at its full
        // height.
        final ViewGroup.LayoutParams descLayoutParams = scrollView.getLayoutParams();
        descLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams(descLayoutParams);

        if (!TextUtils.isEmpty(desc)) {
            // Posting waits until the text has been laid out, so getHeight returns the measured
            // height.
            descText.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityFinishing()) {
                        return;
                    }
                    final ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    final int dst = descText.getHeight();
                    final int maxHeight = DisplayUtils.dpToPx(70.0f);
                    // Example: if 70 dp is 210 px and the text is 300 px tall, the scroll view
                    // gets 210 px plus its padding and the rest scrolls; a 120 px text gets 120 px
                    // plus padding.
                    if (dst > maxHeight) {
                        layoutParams.height = maxHeight;
                    } else {
                        layoutParams.height = dst;
                    }
                    layoutParams.height += scrollView.getPaddingTop() + scrollView.getPaddingBottom();
                    scrollView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Called from bindTitle and, for pushed updates, from GiftTitleViewManager.updateCollection;
     * it only fills the views and leaves their visibility as it is.
     */
    public void bindCollection(GiftPictorialBean collection) {
        if (collection == null) {
            return;
        }
        //max is 3
        float perc = collection.starNum * 1.0f / 3;
        // Progress is starNum divided by 3 and capped at 1: 2 stars give about 0.67, and 3 or more
        // give 1.
        if (perc > 1) {
            perc = 1f;
        }
        if (progressView != null) {
            progressView.setProgress(perc);
        }
        if (targetText != null) {
            targetText.setText(collection.targetStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Labels and names share a handler, so tapping either part of a person opens the same
        // profile.
        switch (v.getId()) {
            case R.id.avh:
                onTitleClicked();
                break;
            case R.id.axl:
            case R.id.axm:
                openReceiverProfile();
                break;
            case R.id.axn:
            case R.id.axo:
                openSenderProfile();
                break;
        }
    }
}
