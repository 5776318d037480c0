/*
 * A dialog fragment that lets the user pick a birthday on a DatePicker, with its title and
 * starting date passed in through newInstance arguments. onCreateDialog builds the layout in code,
 * starts the picker on the parsed date and caps it at the current time. getSelectedDate reads the
 * picker once the dialog exists and falls back to the given date string before that. The confirm
 * button hands the click to the caller's listener, which reads the date and closes the dialog
 * itself.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bralefen.utils.DisplayUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a birthday. Opens on the given date ("yyyy-MM-dd", or 1995-01-01 when there is none or it
 * does not parse); the confirm listener reads getSelectedDate().
 */
public class DialogSelectedBirthdayFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DATE = "date";

    private DatePicker datePicker;
    private View.OnClickListener onConfirmClickListener;

    public static DialogSelectedBirthdayFragment newInstance(String title, String birthday) {
        DialogSelectedBirthdayFragment fragment = new DialogSelectedBirthdayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DATE, birthday);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    /** The picked date as "yyyy-MM-dd". */
    public String getSelectedDate() {
        // Before onCreateDialog has run there is no picker, so the original argument comes back
        // unchanged, even if it is null or does not parse.
        if (datePicker == null) {
            Bundle args = getArguments();
            return args == null ? null : args.getString(ARG_DATE);
        }
        // DatePicker months run 0-11, hence the +1; for example, 1995, month 0, day 1 gives
        // "1995-01-01". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
    }

    /** {year, month 1-12, day} of "yyyy-MM-dd"; the default date when it does not parse. */
    static int[] parseDate(String date) {
        if (date != null) {
            String[] parts = date.trim().split("-");
            if (parts.length == 3) {
                try {
                    int y = Integer.parseInt(parts[0]);
                    int m = Integer.parseInt(parts[1]);
                    int d = Integer.parseInt(parts[2]);
                    // Only ranges are checked: a year above 1900, month 1-12, day 1-31. A wrong
                    // part count, a non-number, or a value such as "1899-05-05" falls through to
                    // the default.
                    if (y > 1900 && m >= 1 && m <= 12 && d >= 1 && d <= 31) {
                        return new int[]{y, m, d};
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return new int[]{1995, 1, 1};
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        Bundle args = getArguments();
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dpToPx(16);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(requireContext());
        title.setText(args == null ? null : args.getString(ARG_TITLE));
        content.addView(title);
        datePicker = new DatePicker(requireContext());
        int[] date = parseDate(args == null ? null : args.getString(ARG_DATE));
        // parseDate gives months 1-12 and updateDate takes 0-11, hence the -1.
        datePicker.updateDate(date[0], date[1] - 1, date[2]);
        // The limit is the moment the dialog is built; later dates cannot be picked.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        content.addView(datePicker);
        TextView confirm = new TextView(requireContext());
        confirm.setText(android.R.string.ok);
        confirm.setPadding(pad, pad, pad, pad);
        // When a listener is set, the dialog is not dismissed here and the listener must close it.
        // Without one, the button only closes the dialog.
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
