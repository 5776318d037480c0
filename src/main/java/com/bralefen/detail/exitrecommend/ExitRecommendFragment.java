/*
 * Builds the dialog asked when a viewer leaves a live room, with the room's recommendation text as
 * its message. newInstance stores both strings in the fragment arguments and onCreateDialog reads
 * the text back from them; the caller sets the listener separately with setListener.
 */
package com.bralefen.detail.exitrecommend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ixvavan.kuaiya.R;

/**
 * Asked when a viewer leaves a live room (see ExitRecommendManager): it shows the room's
 * recommendation text and lets the viewer leave or stay.
 */
public class ExitRecommendFragment extends DialogFragment {

    public interface Listener {
        void onExit();
    }

    static final String ARG_RELATE_ID = "relateid";
    static final String ARG_RECOM_INFO = "recom_info";

    private Listener listener;

    /**
     * The relate id and recommendation text go into the arguments Bundle, where onCreateDialog
     * looks up the text.
     */
    public static ExitRecommendFragment newInstance(String relateId, String recomInfo) {
        ExitRecommendFragment fragment = new ExitRecommendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RELATE_ID, relateId);
        args.putString(ARG_RECOM_INFO, recomInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String info = getArguments() == null ? null : getArguments().getString(ARG_RECOM_INFO);
        // The stay button has no click listener, so it only closes the dialog; only the exit
        // button reaches Listener.onExit, and does nothing if no listener was set.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.exit_recommend_title_watch)
                .setPositiveButton(R.string.exit_recommend_stay_watch, null)
                .setNegativeButton(R.string.exit_recommend_exit_watch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                });
        // A null or empty text leaves the dialog with just its title and buttons.
        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }
        return builder.create();
    }
}
