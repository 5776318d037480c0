/*
 * Shows the outcome of a lottery draw in a dialog, using a weak handler to animate the draw before
 * stating the result. bindResult resets all counters and lists, copies the participants and
 * winners from the result bean, and either shows an empty state or starts the roll. Each
 * MSG_ROLLING tick flashes a participant name, or reveals the next winner, and queues the next
 * tick. After the last winner is revealed, showResult checks whether the signed-in user is among
 * the winners and picks the text and background. The view fields are set in initViews, so binding
 * relies on it having run first.
 */
package com.bralefen.focuslottery;

import com.bralefen.focuslottery.WinnersListView;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LotteryResultDialog extends BaseLotteryDialog implements WeakHandler.IHandler {
    private View loadingView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private View rollingView;
    private TextView resultText;
    private TextView subtitleView;
    private ImageView bgImageView;
    private WinnersListView winnersList;
    private View playingView;
    private View waitingView;

    /**
     * Placeholder images cycled through the avatar while participant names flash, picked by
     * rollCount modulo the array length.
     */
    private int[] bgResIds = new int[]{R.drawable.bg0,R.drawable.bg1,R.drawable.bg2,R.drawable.bg3};
    /**
     * rollCount counts ticks since the roll started; winnerIndex is the next winner to reveal, and
     * reaching winCount ends the roll.
     */
    private int rollCount = 0;
    private int winnerIndex = 0;
    private int highlightColor = Color.parseColor("#fff1a4");
    private String averageBeans = "";
    /**
     * Copied from the bean's finish flag and used only to choose the subtitle for a user who did
     * not win.
     */
    private boolean finished;

    private List<LotteryUser> joinUsers = new ArrayList<>();
    private List<LotteryUser> winUsers = new ArrayList<>();

    private int joinCount = 0;
    private int winCount = 0;

    private WeakHandler handler;
    /**
     * Set once the result is shown, so a tick that is still queued returns without redrawing.
     */
    private boolean resultShown = false;

    public LotteryResultDialog(Context context) {
        super(context, R.style.ud);
        handler = new WeakHandler(this);
    }

    /**
     * Stops the animation and replaces the loading area with the result panel; the text depends on
     * whether the user id matches the uid of any winner.
     */
    private void showResult(){
        resultShown = true;
        handler.removeMessages(MSG_ROLLING);
        loadingView.setVisibility(View.INVISIBLE);
        rollingView.setVisibility(View.VISIBLE);
        boolean win = false;
        // An empty user id never counts as a win, even if a winner has an empty uid.
        String uid = UserUtilsLite.getUserId();
        if(!TextUtils.isEmpty(uid)){
            for(LotteryUser user : winUsers){
                if(TextUtils.equals(user.uid,uid)){
                    win = true;
                    break;
                }
            }
        }
        if(win){
            String text = StringUtils.getString(R.string.aye,averageBeans);
            // The amount inside the formatted string is enlarged to 25dp and tinted, located by
            // its first occurrence in the text.
            if(averageBeans != null){
                int startIndex = text.indexOf(averageBeans);
                int endIndex = startIndex + averageBeans.length();
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new AbsoluteSizeSpan(25, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultText.setText(style);
            }else{
                resultText.setText(text);
            }
            subtitleView.setText(StringUtils.getString(R.string.ay5));
            bgImageView.setImageResource(R.drawable.bgd);
        }else{
            if(finished){
                resultText.setText(StringUtils.getString(R.string.az6));
                subtitleView.setText(StringUtils.getString(R.string.az4));
                bgImageView.setImageResource(R.drawable.bg7);
            }else{
                resultText.setText(StringUtils.getString(R.string.az6));
                subtitleView.setText(StringUtils.getString(R.string.ayk));
                bgImageView.setImageResource(R.drawable.bg7);
            }
        }
    }

    /**
     * Used when there are no participants or the bean is incomplete; it cancels pending ticks, so
     * no participant list is ever indexed.
     */
    private void showEmpty(){
        handler.removeMessages(MSG_ROLLING);
        waitingView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        rollingView.setVisibility(View.INVISIBLE);
        playingView.setVisibility(View.INVISIBLE);
        resultText.setText(StringUtils.getString(R.string.lottery_nobody_joined));
    }

    /**
     * Caches both list sizes for the tick handler and hands the winners to the list view before
     * the first tick fires 100 ms later.
     */
    private void startRolling() {
        waitingView.setVisibility(View.GONE);
        rollingView.setVisibility(View.INVISIBLE);
        playingView.setVisibility(View.VISIBLE);
        winCount = winUsers.size();
        joinCount = joinUsers.size();
        winnersList.setWinners(winUsers);
        // Clears any tick left from an earlier binding, so only one animation chain runs at a
        // time.
        handler.removeMessages(MSG_ROLLING);
        handler.sendEmptyMessageDelayed(MSG_ROLLING,100);
    }

    private static final int MSG_ROLLING = 2001;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ROLLING) {
            if(resultShown){
                return;
            }
            // With no winners this is true on the first tick, and the result appears after 100 ms.
            if(winnerIndex >= winCount){
                showResult();
                return;
            }
            // every tenth tick reveals the next winner, the others cycle through participants
            if(rollCount > 0 && (rollCount % 10) == 0){
                // Tick 0 is never a reveal, so with two winners the reveals fall on ticks 10 and
                // 20 and showResult runs on tick 21.
                LotteryUser winner = winUsers.get(winnerIndex);
                FrescoImageLoader.getInstance().loadImage(avatarView,winner.avatar,"user_avatar");
                nicknameView.setText(winner.nickname);
                winnersList.refreshItem(winnerIndex);
                rollCount++;
                winnerIndex++;
                // A one-second pause after each reveal, against 100 ms for a flash.
                handler.sendEmptyMessageDelayed(MSG_ROLLING,1000);
            }else{
                FrescoImageLoader.getInstance().loadResource(avatarView,bgResIds[rollCount % bgResIds.length],false);
                // joinCount is above zero here because the roll only starts with participants; for
                // example, 3 participants and rollCount 7 show participant 1 with placeholder 3.
                LotteryUser winner = joinUsers.get(rollCount % joinCount);
                nicknameView.setText(winner.nickname);
                rollCount++;
                handler.sendEmptyMessageDelayed(MSG_ROLLING,100);
            }
        }
    }

    @Override
    protected int getDialogHeight() {
        return DisplayUtils.dip2px(340.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a2d;
    }


    /**
     * Can be called again on a shown dialog: every counter, flag and list is reset before the new
     * data is read.
     */
    public void bindResult(LotteryResultBean resultBean){
        finished = false;
        resultShown = false;
        loadingView.setVisibility(View.VISIBLE);
        rollingView.setVisibility(View.INVISIBLE);
        resultText.setText(StringUtils.getString(R.string.az1));
        rollCount = 0;
        winnerIndex = 0;
        winCount = 0;
        joinCount = 0;
        joinUsers.clear();
        winUsers.clear();
        // Both lists must be present; a bean with a null join or null win list is treated as
        // nobody having joined.
        if(resultBean != null && resultBean.join != null && resultBean.win != null){
            averageBeans = String.valueOf(resultBean.average_beans);
            finished = resultBean.finish;
            joinUsers.addAll(resultBean.join);
            winUsers.addAll(resultBean.win);
            // An empty winners list still rolls, as long as someone joined.
            if(joinUsers.size() > 0){
                startRolling();
            }else{
                showEmpty();
            }
        }else{
            showEmpty();
        }
    }


    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.bl_);
        avatarView = (SimpleDraweeView) findViewById(R.id.bl8);
        nicknameView = (TextView) findViewById(R.id.bl9);
        rollingView = findViewById(R.id.blc);
        resultText = (TextView) findViewById(R.id.bld);
        subtitleView = (TextView) findViewById(R.id.bla);
        bgImageView = (ImageView) findViewById(R.id.blb);
        winnersList = (WinnersListView) findViewById(R.id.bm6);
        winnersList.setRowSpacing(DisplayUtils.dip2px(5.0F));
        playingView = findViewById(R.id.ble);
        waitingView = findViewById(R.id.bl4);
    }

    @Override
    public void show() {
        super.show();
    }
}
