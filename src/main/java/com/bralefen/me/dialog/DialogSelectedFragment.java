/*
 * A dialog fragment that shows the regions from the regions_me string array on a NumberPicker,
 * under a title passed in through newInstance. The picker's values are indices into that array, so
 * getSelectedValue maps the current index back to its region name. The confirm click goes to the
 * caller's listener, which reads the value and is left to dismiss the dialog.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

/**
 * Picks where the user lives, from the list of regions; the confirm listener reads
 * getSelectedValue().
 */
public class DialogSelectedFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";

    private NumberPicker picker;
    private String[] regions;
    private View.OnClickListener onConfirmClickListener;

    public static DialogSelectedFragment newInstance(String title) {
        DialogSelectedFragment fragment = new DialogSelectedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    public String getSelectedValue() {
        // Returns null until onCreateDialog has loaded the array and built the picker, and also
        // when the array is empty.
        if (picker == null || regions == null || regions.length == 0) {
            return null;
        }
        return regions[picker.getValue()];
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        regions = getResources().getStringArray(R.array.regions_me);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dpToPx(16);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(requireContext());
        Bundle args = getArguments();
        title.setText(args == null ? null : args.getString(ARG_TITLE));
        content.addView(title);
        picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        // Values 0 to length-1 line up with the array; for example, 34 regions give indices 0-33,
        // each shown by its name through setDisplayedValues.
        picker.setMaxValue(regions.length - 1);
        picker.setDisplayedValues(regions);
        // The wheel stops at the first and last region instead of wrapping around.
        picker.setWrapSelectorWheel(false);
        content.addView(picker);
        TextView confirm = new TextView(requireContext());
        confirm.setText(android.R.string.ok);
        confirm.setPadding(pad, pad, pad, pad);
        // Without a listener the button just closes the dialog; with one, closing is up to the
        // listener.
        confirm.setOnClickListener(v -> {
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        content.addView(confirm);
        dialog.setContentView(content);
        return dialog;
    }
}
