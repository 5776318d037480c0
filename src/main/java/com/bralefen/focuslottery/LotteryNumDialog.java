/*
 * Shows a dialog where the user picks a whole number from 1 to 10 on a wheel and reports the pick
 * through LotteryNumSelectListener. initViews fills the wheel with the labels "1" to "10", so
 * wheel index i always stands for number i + 1. setSelectedNumber and the confirm click both
 * convert between number and index. setSelectedNumber uses wheelAdapter and wheelView, so it only
 * works once initViews has filled them.
 */
package com.bralefen.focuslottery;

import com.bralefen.focuslottery.LotteryTopBar;
import android.content.Context;
import android.view.View;

import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class LotteryNumDialog extends BaseLotteryDialog implements View.OnClickListener {

    private WheelView wheelView;

    private ArrayWheelAdapter wheelAdapter;

    /**
     * May stay null; the confirm click checks for null before calling it.
     */
    private LotteryNumSelectListener selectListener;

    public LotteryNumDialog(Context context) {
        super(context, R.style.ud);
    }

    public void setSelectListener(LotteryNumSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.gi;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a28;
    }

    @Override
    protected void initViews() {
        wheelView = findViewById(R.id.bl6);
        List<String> numList = new ArrayList<>();
        // Each label sits at index number minus one, and setSelectedNumber and onClick depend on
        // that offset.
        for (int i = 1; i <= 10; i++) {
            numList.add(String.valueOf(i));
        }
        String[] values = numList.toArray(new String[0]);
        wheelAdapter = new ArrayWheelAdapter<>(getContext(), values);
        wheelAdapter.setItemResource(R.layout.agw);
        wheelAdapter.setItemTextResource(R.id.dv0);
        // Only logs the new index; the chosen value is read from the wheel when the user confirms.
        wheelView.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LivingLog.d("wzt-lot", "select value:" + newValue);
            }
        });

        wheelView.setViewAdapter(wheelAdapter);

        LotteryTopBar topBar = findViewById(R.id.bl5);
        topBar.setTitle(StringUtils.getString(R.string.azk));
        // Taps on the bar's buttons arrive in onClick below.
        topBar.setClickListener(this);
    }

    public void setSelectedNumber(int selectedNumber) {
        int size = wheelAdapter.getItemsCount();
        int index = selectedNumber - 1;
        // Clamps into the wheel's range: with 10 items, number 0 gives index -1, clamped to 0
        // (shows 1); 15 gives 14, clamped to 9 (shows 10); 4 gives index 3.
        index = index < 0 ? 0 : (index >= size ? size - 1 : index);
        wheelView.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkm:
                // Closes without notifying the listener.
                dismiss();
                break;
            case R.id.bkn:
                // Converts the index back to a number, for example index 2 gives 3, then reports
                // it before closing.
                int number = wheelView.getCurrentItem() + 1;
                if (selectListener != null) {
                    selectListener.onNumSelected(number);
                }
                dismiss();
                break;
        }

    }

    public interface LotteryNumSelectListener {
        void onNumSelected(int number);
    }

}
