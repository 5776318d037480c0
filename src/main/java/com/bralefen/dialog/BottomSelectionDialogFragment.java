/*
 * Builds, when the dialog is created, a vertical column of text rows from the string list in the
 * fragment's arguments, adds a cancel row, and pins the window to the bottom at full width. Each
 * row's click dismisses first and then, for list rows, passes the row's position to the listener.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

/**
 * A list of choices at the bottom of the screen, with cancel under them; a choice closes it and
 * reports its index.
 */
public class BottomSelectionDialogFragment extends DialogFragment {

    public interface OnOperationClickListener {
        void onOperationClick(int index);
    }

    private static final String KEY_TEXTS = "texts";

    /**
     * Held only in this field and not in the arguments, so a fragment the system rebuilds from
     * saved state has no listener until one is set again; clicks then only dismiss.
     */
    private OnOperationClickListener listener;

    public static BottomSelectionDialogFragment newInstance(ArrayList<String> texts) {
        BottomSelectionDialogFragment fragment = new BottomSelectionDialogFragment();
        Bundle args = new Bundle();
        // The list goes into the arguments so it survives the fragment being recreated;
        // onCreateDialog reads it back.
        args.putStringArrayList(KEY_TEXTS, texts);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnOperationClickListener(OnOperationClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.beans_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.beans_dialog_background);
        ArrayList<String> texts = getArguments() == null ? null : getArguments().getStringArrayList(KEY_TEXTS);
        // With no arguments or a null list only the cancel row is shown.
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                // A final copy of the loop index for the lambda; e.g. a click on the third row
                // reports 2.
                final int index = i;
                list.addView(row(texts.get(i), v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onOperationClick(index);
                    }
                }));
            }
        }
        // Cancel only dismisses and reports nothing to the listener.
        list.addView(row(getString(R.string.beans_cancel), v -> dismiss()));
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView row(String text, View.OnClickListener onClick) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(getResources().getColor(R.color.beans_dialog_title));
        // 14dp of padding, truncated to whole pixels; at density 2.75 that is 38.5, so 38 px.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(onClick);
        return row;
    }
}
