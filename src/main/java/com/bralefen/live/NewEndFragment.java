/*
 * Shows the end-of-live notice to the anchor. newInstance packs the off type and the forbidden
 * notice into the fragment arguments. onCreateView builds the views, takes the notice from the
 * arguments unless onLiveForbidden already set one, and fills the views through bind. bind returns
 * early until the views exist, so a notice that arrives before the view is created is kept and
 * shown once it is. The close button tells the callback, or finishes the activity when no callback
 * is set.
 */
package com.bralefen.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.push.PushLiveForbiddenBean;
import com.ixvavan.kuaiya.R;

/**
 * What the anchor sees in place of the live screen when the live was ended by the platform
 * (offType 0: ended by an administrator, others: closed for breaking the rules): why, until when
 * the anchor may not go live, and a button that leaves the screen.
 */
public class NewEndFragment extends Fragment {
    /**
     * Argument keys. They live in the fragment's Bundle, so the fragment can rebuild them when it
     * is recreated.
     */
    static final String KEY_OFF_TYPE = "off_type";
    static final String KEY_FORBIDDEN = "forbidden";

    private QuitLiveConfirmDialogFragment.OnFragmentInteractionListener callBack;
    private PushLiveForbiddenBean forbiddenBean;
    private TextView titleView;
    private TextView reasonView;

    /**
     * The notice travels through putParcelable, so PushLiveForbiddenBean must be Parcelable. A
     * null notice is stored as null and shows no reason.
     */
    public static NewEndFragment newInstance(int offType, PushLiveForbiddenBean forbiddenBean) {
        NewEndFragment fragment = new NewEndFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_OFF_TYPE, offType);
        args.putParcelable(KEY_FORBIDDEN, forbiddenBean);
        fragment.setArguments(args);
        return fragment;
    }

    /** The live screen, told when the anchor leaves this screen. */
    public void setCallBack(QuitLiveConfirmDialogFragment.OnFragmentInteractionListener callBack) {
        this.callBack = callBack;
    }

    /** A later forbidden notice replaces the reason shown. */
    public void onLiveForbidden(PushLiveForbiddenBean bean) {
        // A null notice is ignored, so the reason already shown stays.
        if (bean != null) {
            forbiddenBean = bean;
            bind();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_end_fragment_golive, container, false);
        titleView = root.findViewById(R.id.new_end_title_golive);
        reasonView = root.findViewById(R.id.new_end_reason_golive);
        root.findViewById(R.id.new_end_close_golive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback wins when one is set. With no callback and no activity (the
                // fragment is detached), the tap does nothing.
                if (callBack != null) {
                    callBack.onQuitConfirmed();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // onLiveForbidden may have set a newer notice before the view existed. Reading the
        // argument in that case would put the older notice back.
        if (forbiddenBean == null && getArguments() != null) {
            forbiddenBean = getArguments().getParcelable(KEY_FORBIDDEN);
        }
        bind();
        return root;
    }

    private void bind() {
        // No view yet: the notice stays in forbiddenBean and is shown when onCreateView calls
        // bind.
        if (titleView == null) {
            return;
        }
        // Missing arguments count as offType 0, so the administrator title is shown.
        int offType = getArguments() == null ? 0 : getArguments().getInt(KEY_OFF_TYPE);
        titleView.setText(offType == 0 ? R.string.golive_end_by_admin : R.string.golive_end_forbidden);
        StringBuilder reason = new StringBuilder();
        if (forbiddenBean != null) {
            if (!TextUtils.isEmpty(forbiddenBean.getReason())) {
                reason.append(forbiddenBean.getReason());
            }
            if (!TextUtils.isEmpty(forbiddenBean.getExpire())) {
                // Reason "spam" plus an expiry gives "spam", a newline, then the formatted expiry.
                // With only an expiry there is no leading newline.
                if (reason.length() > 0) {
                    reason.append('\n');
                }
                reason.append(getString(R.string.golive_end_expire, forbiddenBean.getExpire()));
            }
        }
        reasonView.setText(reason);
        // GONE rather than INVISIBLE, so an empty reason takes no room.
        reasonView.setVisibility(reason.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
