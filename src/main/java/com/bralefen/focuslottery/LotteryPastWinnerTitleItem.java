/*
 * Fills the header row of one past-lottery round. The layout is inflated into the row itself, and
 * three text views are looked up once. Every constructor runs that same lookup, so bind works
 * however the row was created. The adapter builds rows with the one-argument constructor and calls
 * bind each time a position is shown.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.focuslottery.bean.InfoList;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

/**
 * Header row for one lottery round showing its period, number of participants, number of winners
 * and time.
 */
public class LotteryPastWinnerTitleItem extends RelativeLayout {
    /**
     * Inflating with attachToRoot true returns the root that was passed in, so this field refers
     * to the row view itself.
     */
    private View rootView;

    private TextView periodText;
    private TextView winNumText;
    private TextView timeText;

    public LotteryPastWinnerTitleItem(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.a2_, this, true);
        periodText = (TextView) findViewById(R.id.d3r);
        winNumText = (TextView) findViewById(R.id.d3p);
        timeText = (TextView) findViewById(R.id.d3q);
    }

    public LotteryPastWinnerTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LotteryPastWinnerTitleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void bind(final InfoList entry, LotteryPastWinnerItemClickListener listener) {
        // A null round shows zeros rather than keeping the text from an earlier binding.
        if (entry == null) {
            // Setting a listener, even one that does nothing, makes the row clickable, so taps on
            // the row are handled here.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The aze string takes two arguments, the period and the participant count, and both
            // are "0" here.
            periodText.setText(StringUtils.getString(R.string.aze, "0", "0"));
            winNumText.setText(StringUtils.getString(R.string.azf, "0"));
            timeText.setText("");
        } else {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The same two-argument string is filled with the round's nper and join_num, and azf
            // is filled with its win_num.
            periodText.setText(StringUtils.getString(R.string.aze, entry.nper, entry.join_num));
            winNumText.setText(StringUtils.getString(R.string.azf, entry.win_num));
            // Appending an empty string converts addtime to text whatever its type.
            timeText.setText(entry.addtime + "");
        }
    }

    public interface LotteryPastWinnerItemClickListener {
    }

}
