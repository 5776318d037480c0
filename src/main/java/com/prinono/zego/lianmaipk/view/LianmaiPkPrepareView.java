/*
 * Lets the host pick which connected anchors take part in a PK. Candidates go into a vertical list
 * whose adapter reports taps to onPlayerSelected. That method toggles the bean's selected flag,
 * allowing at most two selected. The start button is enabled only while two or more are selected.
 * Pressing it closes the dialog and sends the selected anchors to the manager as a PK invite.
 * applyDefaultSelection preselects for two or three candidates.
 */
package com.prinono.zego.lianmaipk.view;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.adapter.LianmaiPkPlayersAdapter;

import java.util.ArrayList;
import java.util.List;

public class LianmaiPkPrepareView extends LianmaiPkBaseViewController
        implements
        View.OnClickListener,
        LianmaiPkPlayersAdapter.OnPlayerSelectListener,
        PkDialogTopBar.DialogTopbarCallback {

    private Button startButton;

    private LianmaiPkPlayersAdapter playersAdapter;

    @Override
    public void initViews() {
        super.initViews();
        PkDialogTopBar topBar = (PkDialogTopBar) findView(com.qihoo.qchatkit.R.id.top_bar);
        topBar.setBackVisible(false);
        topBar.setTitle(StringUtils.getString(R.string.atk));
        topBar.setRuleVisible(true);
        topBar.setSettingVisible(false);
        topBar.setCloseVisible(true);
        topBar.setCallback(this);
        RecyclerView playersList = (RecyclerView) findView(R.id.d_t);
        playersList.setLayoutManager(new LinearLayoutManager
                (getContext(), LinearLayoutManager.VERTICAL, false));
        int divider = DisplayUtils.dip2px(8.0F);
        GridItemDecoration decoration = new GridItemDecoration
                (0, 0, divider, divider);
        playersList.addItemDecoration(decoration);
        playersAdapter = new LianmaiPkPlayersAdapter();
        playersAdapter.setOnPlayerSelectListener(this);
        playersList.setAdapter(playersAdapter);
        startButton = (Button) findView(R.id.u6);
        startButton.setOnClickListener(this);
        startButton.setEnabled(false);
    }

    /**
     * Null entries are skipped here and in countSelected. The selected flag on each bean is the
     * only record of the selection.
     */
    private List<AuchorBean> getSelectedAuthors() {
        List<AuchorBean> selectedAuthors = new ArrayList<>();
        for (AuchorBean bean : playersAdapter.getData()) {
            if (bean != null && bean.selected) {
                selectedAuthors.add(bean);
            }
        }
        return selectedAuthors;
    }

    private int countSelected() {
        int count = 0;
        for (AuchorBean bean : playersAdapter.getData()) {
            if (bean != null && bean.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * With exactly two candidates both are selected; with three the first two are. Any other size
     * keeps the beans' own flags and leaves the button as it was.
     */
    public void applyDefaultSelection(List<AuchorBean> authorBeans) {
        if (Utils.size(authorBeans) == 2) {
            for (AuchorBean authorBean : authorBeans) {
                authorBean.selected = true;
            }
            startButton.setEnabled(true);
        } else if (Utils.size(authorBeans) == 3) {
            authorBeans.get(0).selected = true;
            authorBeans.get(1).selected = true;
            authorBeans.get(2).selected = false;
            startButton.setEnabled(true);
        }
        playersAdapter.setData(authorBeans);
    }

    @Override
    public void onPlayerSelected(AuchorBean authorBean) {
        // With only two candidates both take part, so taps cannot change the selection.
        if (playersAdapter.getItemCount() == 2) {
            return;
        }
        // Caps the selection at two: a third pick is refused with a toast, while deselecting is
        // always allowed.
        if (countSelected() >= 2 && !authorBean.selected) {
            ToastUtils.showToast(
                    getContext(),
                    StringUtils.getString(R.string.ark)
            );
            return;
        }
        for (AuchorBean bean : playersAdapter.getData()) {
            // Matched by identity, so only the exact bean object from the adapter's data is
            // toggled.
            if (authorBean == bean) {
                bean.selected = !bean.selected;
            }
        }
        playersAdapter.notifyDataSetChanged();
        startButton.setEnabled(countSelected() >= 2);
    }

    @Override
    public void onTopBarCloseClick() {

    }

    @Override
    public void showRuleDialog() {
        // Needs an activity to build the dialog, and the builder may return no dialog.
        if (getActivity() == null) return;
        Dialog dialog = LianmaiPkController.createSettingDialog(
                getActivity(), DisplayUtils.getDimensionPixelSize(getActivity(), R.dimen.rx));
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.u6:
                // The dialog is closed first, then any earlier invite state is cleared before the
                // new invite is built and sent.
                getDialogController().onDismiss();
                PkCompetitionUtils.resetInvite();
                PKCompetitionInviteInfo info = new PKCompetitionInviteInfo();
                info.type = 1;
                info.subType = 3;
                LianmaiPkController.sharedPkMode = 1;
                getManager()
                        .startPkInvite(info, getSelectedAuthors());
                break;
        }
    }
}
