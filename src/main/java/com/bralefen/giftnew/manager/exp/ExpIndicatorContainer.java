/*
 * Shows the user's level, an experience bar and one line of hint text, and connects that bar to
 * gift panel events. The constructor builds a GiftExpIndicatorManager around this view, inflates
 * the layout and hands an ExpCallBack to the ExpIndicator. setEventSubject then subscribes the
 * manager, which drives addExp, showExpGain, updateLevel, showDistanceToUpgrade, onGiftSent and
 * resetIndicator. The hint line has two modes, a pink gain string and a white "distance to
 * upgrade" string, and onGiftSent reads the text itself to tell which mode is active. When the
 * indicator's animation ends, ExpCallBack posts an event back onto the shared subject.
 */
package com.bralefen.giftnew.manager.exp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchat.R;

import org.json.JSONObject;

public class ExpIndicatorContainer extends RelativeLayout {

    /**
     * Created in the constructor before inflation, so it is never null afterwards, but it receives
     * events only once setEventSubject has run.
     */
    private GiftExpIndicatorManager expManager;

    private ExpIndicator indicator;
    private TextView levelText;
    private TextView distanceText;

    private GiftEventSubject eventSubject;

    public ExpIndicatorContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpIndicatorContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        expManager = new GiftExpIndicatorManager(this);
        inflate(context, com.ixvavan.kuaiya.R.layout.a1l, this);
        indicator = (ExpIndicator) findViewById(com.ixvavan.kuaiya.R.id.ajq);
        levelText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ajs);
        distanceText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ajn);
        // ExpCallBack reads levelText and eventSubject, so level changes and animation ends
        // reported by the indicator reach this view.
        indicator.setListener(new ExpCallBack());
    }

    /**
     * 显示固定经验
     */
    public void showExpGain(int exp) {
        // Gain mode: "+" and the amount followed by the hint ExpFacade returns for it, e.g. exp 30
        // gives "+30" plus that hint, in pink.
        distanceText.setText("+" + exp + ExpFacade.getInstance().getLevelUpHint(exp));
        distanceText.setTextColor(getResources().getColor(R.color.color_red_FF65B7));
    }

    public void addExp(long exp) {
        // Only the bar moves here; the level and hint text are left as they are.
        indicator.showExpProgress(exp);
    }

    public void unsubscribe() {
        if (expManager != null) {
            expManager.unsubscribe();
        }
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        // Kept so ExpCallBack can report animation ends; the manager subscribes to the same
        // subject.
        this.eventSubject = eventSubject;
        expManager.subscribe(eventSubject);
    }

    public void updateLevel() {
        // The level is read fresh from UserUtilsLite, then the bar recomputes its progress to
        // match.
        levelText.setText("LV" + UserUtilsLite.getLevel());
        indicator.refreshProgress();
    }

    public void showDistanceToUpgrade() {
        // Distance mode; the "距离升级: " prefix written here is what onGiftSent later checks for.
        distanceText.setText("距离升级: " + ExpFacade.getInstance().getRemainingExp());
        distanceText.setTextColor(getResources().getColor(R.color.color_ffffff_alpha50));
    }

    class ExpCallBack implements ExpIndicator.ExpListener {
        @Override
        public void onLevelUp(int currentLevel) {
            // The level shown here comes from the indicator's own count, not from UserUtilsLite.
            levelText.setText("LV" + currentLevel);
        }

        @Override
        public void onAnimationFinished() {
            // Null until setEventSubject runs, and then the finish is not reported;
            // GiftExpIndicatorManager answers this event by applying the selected gift again.
            if (eventSubject != null) {
                eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.OBTAINED_EXP_ANIMATE_FINISHED, "onObtainedExpAnimateFinished"));
            }
        }
    }

    public void onGiftSent(GiftModel giftBean, JSONObject relative){
        // The indicator handles every sent gift, whichever text mode is active.
        indicator.onGiftSent(giftBean, relative);
        // 只在显示距离升级文字时刷新文字
        if (distanceText.getText().toString().contains("距离升级: ")){
            // Same text updates as updateLevel and showDistanceToUpgrade, without refreshProgress,
            // since the indicator has just handled the gift; while the pink gain text is up it is
            // left untouched.
            levelText.setText("LV" + UserUtilsLite.getLevel());
            distanceText.setText("距离升级: " + ExpFacade.getInstance().getRemainingExp());
            distanceText.setTextColor(getResources().getColor(R.color.color_ffffff_alpha50));
        }
    }

    public void stopAnimation() {
        indicator.cancelAnimations();
    }

    public void resetIndicator() {
        distanceText.setText("距离升级: " + ExpFacade.getInstance().getRemainingExp());
        // Drops any view animation still attached to the hint before it returns to distance mode.
        distanceText.clearAnimation();
        distanceText.setTextColor(getResources().getColor(R.color.color_ffffff_alpha50));
        indicator.hideIndicatorView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the indicator's animations before detaching so they stop driving a view that has
        // left the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
