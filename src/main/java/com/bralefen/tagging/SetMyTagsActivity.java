/*
 * Screen where the user picks one "makings" tag, from a male or a female list, and one occupation
 * tag, then posts the choice to the server. loadTags runs on create and on refresh. It reads the
 * user's saved tags and the full tag catalogue into four lists and the saved/selected strings, and
 * fillTagContainers then hands those lists to the TagContainerLayouts. Changes in the containers
 * arrive as EventBus events: a Tag event makes refreshSelectedTags rebuild the selection and
 * enable Save only when it differs from the saved values, and a SexTagBean event swaps the makings
 * list. loadTags and saveTags share isRequesting, so at most one of their requests runs at a time.
 * Pressing back while Save is enabled and shown asks for confirmation before leaving.
 */
package com.bralefen.tagging;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.tagging.bean.SexTagBean;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.TagContainerLayout;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the UI state for one tag-editing session: each "selected" field is what the containers
 * show now, and its "saved" or "original" partner is what the server returned at load.
 */
@Deprecated
public class SetMyTagsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBar;
    private TextView selectedCountText;
    private TextView makingsText;
    private TextView occupationText;
    private TagContainerLayout liveTagLayout;
    private TagContainerLayout makingsTagLayout;
    private TagContainerLayout occupationTagLayout;

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View footerView;

    /**
     * Set when loadTags or saveTags sends its request and cleared in that request's callbacks, so
     * a second load or save is dropped while one is running. Callbacks that return early because
     * the activity is finishing leave it set.
     */
    private boolean isRequesting;

    /**
     * Filled only from my_tags in loadTags; the live container is hidden, so refreshSelectedTags
     * copies this value back into selectedLive and live never counts as a change.
     */
    private String originalLive;
    private String selectedLive;

    /**
     * Rebuilt from the makings container by refreshSelectedTags; null when nothing is selected
     * there.
     */
    private String selectedMakings;
    /**
     * Set only when loadTags reads my_tags, and compared with selectedMakings to decide whether
     * Save is enabled.
     */
    private String savedMakings;

    private String selectedOccupation;
    private String savedOccupation;

    /**
     * Decides which makings list is shown and is sent as "gender" on save. It starts as "M", may
     * be replaced at load by tags_gender or the user's gender, and takes the sex of whichever
     * makings tag is selected.
     */
    private String selectedSex = "M";
    private List<Tag> liveTags = new ArrayList<>();
    private List<Tag> maleMakingTags = new ArrayList<>();
    private List<Tag> femaleMakingTags = new ArrayList<>();
    private List<Tag> occupationTags = new ArrayList<>();
    private CustomDialogNew exitDialog;
    /**
     * While true, the next SexTagBean event is ignored and this flag is reset. fillTagContainers
     * sets it just before it checks a sex button from code.
     */
    private boolean suppressSexEvent = false;

    private void refreshSelectedTags() {
        int selectedCount = 0;
        int selectedTextColor = Color.parseColor("#999999");
        int selectedTitleColor = Color.parseColor("#ff5182");

        makingsText.setText(StringUtils.getString(R.string.blm));
        makingsText.setSelected(false);

        occupationText.setText(StringUtils.getString(R.string.blm));
        occupationText.setSelected(false);

        // The makings and occupation selections are cleared and rebuilt from the containers on
        // every call, so the fields always mirror what is shown; a tag list with nothing selected
        // leaves the value null. The live list is hidden, so live keeps its saved value.
        selectedLive = originalLive;
        selectedMakings = null;
        selectedOccupation = null;

        // Only the first selected tag of each container counts, so each category contributes at
        // most one value and the count shown is between 0 and 2.
        List<Tag> makingsSelectedTags = makingsTagLayout.getSelectedTags();
        List<Tag> occupationSelectedTags = occupationTagLayout.getSelectedTags();

        if (makingsSelectedTags != null && makingsSelectedTags.size() > 0) {
            Tag tag = makingsSelectedTags.get(0);
            selectedMakings = tag.text;
            makingsText.setText(selectedMakings);
            makingsText.setSelected(true);
            selectedCount += 1;
            // Picking a makings tag also fixes the gender sent on save. For example, choosing a
            // tag from the female list sets selectedSex to "F" even if the load resolved "M".
            selectedSex = tag.sex;
            LivingLog.logDebug("tagdebug", "resetSelectedTags--text=" + selectedMakings + ",sex=" + selectedSex);
        }

        if (occupationSelectedTags != null && occupationSelectedTags.size() > 0) {
            Tag tag = occupationSelectedTags.get(0);
            selectedOccupation = tag.text;
            occupationText.setText(selectedOccupation);
            occupationText.setSelected(true);
            selectedCount += 1;
        }

        // The count and the fixed maximum of 2 are passed as format arguments to the string
        // resource.
        selectedCountText.setText(StringUtils.getString(R.string.cew, selectedCount, 2));

        // 本节点的修改，与当前值进行比较，有变化才让保存可点
        boolean enabled = (!TextUtils.equals(selectedLive, originalLive))
                || (!TextUtils.equals(selectedMakings, savedMakings))
                || (!TextUtils.equals(selectedOccupation, savedOccupation));
        // For example, if saved makings is "A" and the user selects "A" again, every pair matches
        // and Save stays disabled. If the user deselects it, null differs from "A" and Save is
        // enabled.
        topBar.rightButton.setEnabled(enabled);
    }

    /**
     * Runs after a successful load. It shows the makings list that matches selectedSex, checks the
     * matching sex button, and loads the occupation list. The makings list is set with a second
     * argument of 0 here, while the sex-event handler passes 1.
     */
    private void fillTagContainers() {
        LivingLog.logDebug("tagdebug", "resetViewData-------------mSelectedMarkingsSex=" + selectedSex);
        if (TextUtils.equals(selectedSex, "M")) {
            makingsTagLayout.setTags(maleMakingTags, 0);
            // Raised before the button is checked from code, so the SexTagBean handler skips one
            // event and does not reset the makings list that was just set.
            suppressSexEvent = true;
            makingsTagLayout.maleButton.setChecked(true);
        } else {
            makingsTagLayout.setTags(femaleMakingTags, 0);
            suppressSexEvent = true;
            makingsTagLayout.femaleButton.setChecked(true);
        }
        occupationTagLayout.setTags(occupationTags, 1);
    }

    /**
     * Posts the current selection and closes the screen when the server accepts it. It leaves
     * early if a load or save is still running.
     */
    private void saveTags() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        showLoadingIndicator();
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Tags.SAVE_TAGS,
                new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // A response that arrives after the activity began finishing is dropped
                        // without touching views.
                        if (isFinishing()) {
                            return;
                        }
                        hideLoadingIndicator();
                        isRequesting = false;
                        LivingLog.logDebug("tagdebug", "SetMy--onResponse");
                        finishAfterSave();
                    }

                    @Override
                    public void onFailure(HttpError error, int statusCode, String errorMsg, JSONObject errorObj) {
                        if (isFinishing()) {
                            return;
                        }
                        hideLoadingIndicator();
                        isRequesting = false;
                        LivingLog.logDebug("tagdebug", "SetMy--onFailure");
                        // The server's message is shown when present; otherwise a generic network
                        // message is shown.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), errorMsg);
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), com.qihoo.qchat.R.string.network_disabled);
                        }
                    }
                });
        // Any of these values is null when its container has no selection.
        request.addPostParameter("live", selectedLive);
        request.addPostParameter("makings", selectedMakings);
        request.addPostParameter("occupation", selectedOccupation);
        // Gender qualifies the makings choice, so it is only sent along with a non-empty makings
        // value.
        if (!TextUtils.isEmpty(selectedMakings)) {
            request.addPostParameter("gender", selectedSex);
        }
        LivingLog.logDebug("http", "live=" + selectedLive + ",makings=" + selectedMakings + ",occupation=" + selectedOccupation + ",gender=" + selectedSex);
        // Retry is off, so a failed save is never re-sent by itself; the user has to press Save
        // again.
        request.setRetry(false);
        HttpClient.addRequest(request);
    }


    /**
     * Dialog
     */
    private void showExitConfirmDialog() {
        if (isFinishing()) {
            return;
        }
        if (exitDialog == null) {
            exitDialog = new CustomDialogNew(this);
            exitDialog.setContent(StringUtils.getString(R.string.rq));
        }
        exitDialog.setConfirmText(StringUtils.getString(com.qihoo.qchatkit.R.string.comfirm));
        exitDialog.setCancelText(StringUtils.getString(R.string.cgg));
        exitDialog.show();
        exitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            public void onClickCancel() {
            }

            public void onCLickOk() {
                finish();
            }

            public void Trigger(Object object) {
                exitDialog = null;
            }
        });
    }

    /**
     * Each full-page state (empty, error, loading) hides the Save button and shows the footer.
     * With Save hidden, onBackPressed skips the confirmation and leaves at once.
     */
    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the loading overlay and leaves the content and Save button as they are. saveTags
     * uses it around the save request.
     */
    private void showLoadingIndicator() {
        //先替换为加载中样式
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Called on a successful save; the screen closes without passing any result back.
     */
    private void finishAfterSave() {
        finish();
    }

    /**
     * Must run after setContentView, because every view is looked up from the inflated layout.
     * Later methods rely on all these fields being non-null.
     */
    private void initView() {

        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view);

        findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        footerView = findViewById(R.id.a9e);

        topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.cfe));
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.save));
        // Save starts disabled; only refreshSelectedTags can enable it, once the selection differs
        // from what was loaded.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setTextColor(getResources().getColorStateList(R.color.a6y));

        selectedCountText = (TextView) findViewById(R.id.dfm);
        makingsText = (TextView) findViewById(R.id.deh);

        occupationText = (TextView) findViewById(R.id.dv5);
        // The live container is still set up so its fields exist, but it is hidden below and never
        // receives tags from fillTagContainers.
        liveTagLayout = (TagContainerLayout) findViewById(R.id.byo);
        liveTagLayout.titleView.setText(StringUtils.getString(R.string.cfa));
        liveTagLayout.hintView.setText(StringUtils.getString(R.string.cf1));
        liveTagLayout.hintView.setVisibility(View.VISIBLE);
        liveTagLayout.actionView.setVisibility(View.GONE);
        //暂时不用地域
        liveTagLayout.setVisibility(View.GONE);


        makingsTagLayout = (TagContainerLayout) findViewById(R.id.c8n);
        makingsTagLayout.titleView.setText(StringUtils.getString(R.string.cfn));
        makingsTagLayout.actionView.setVisibility(View.GONE);
        makingsTagLayout.hintView.setVisibility(View.GONE);
        // Only the makings container shows the sex switch; its buttons are what fillTagContainers
        // checks and what produces SexTagBean events.
        makingsTagLayout.sexLayout.setVisibility(View.VISIBLE);

        occupationTagLayout = (TagContainerLayout) findViewById(R.id.cif);
        occupationTagLayout.titleView.setText(StringUtils.getString(R.string.biz));
        occupationTagLayout.actionView.setVisibility(View.GONE);
    }

    /**
     * Restores the content state after a successful load by hiding the loading and error views and
     * the footer and showing Save.
     */
    public void showContentView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Fetches the saved tags and the catalogue and rebuilds all four lists from scratch. Clearing
     * them first keeps a refresh from adding duplicates. It does nothing if a load or save is
     * already running.
     */
    private void loadTags() {
        if (isRequesting) {
            return;
        }
        showLoading();
        isRequesting = true;
        liveTags.clear();
        maleMakingTags.clear();
        femaleMakingTags.clear();
        occupationTags.clear();
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.GET_TAGS,
                new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (isFinishing()) {
                            return;
                        }
                        isRequesting = false;
                        JSONArray datasAll = null;

                        // Sex is resolved in order: a non-empty tags_gender wins. Otherwise the
                        // user's gender is used, but only if it is "M" or "F". Otherwise the
                        // current value stays. For example, tags_gender "" with user gender "F"
                        // gives "F", while user gender "X" leaves "M".
                        if (result.has("data")) {
                            JSONObject data = result.optJSONObject("data");
                            String json_sex = null;
                            if (data.has("tags_gender")) {
                                json_sex = data.optString("tags_gender");
                                if (!TextUtils.isEmpty(json_sex)) {
                                    selectedSex = json_sex;
                                }
                            }
                            if (TextUtils.isEmpty(json_sex) && !TextUtils.isEmpty(UserUtilsLite.getGender())) {
                                String gender = UserUtilsLite.getGender();
                                if (TextUtils.equals(gender, "M") || TextUtils.equals(gender, "F")) {
                                    selectedSex = gender;
                                }
                            }
                            // Only the first element of each my_tags array is used. It fills both
                            // the selected and the saved fields, so right after a load nothing
                            // differs and Save stays disabled.
                            if (data.has("my_tags")) {
                                JSONObject subData = data.optJSONObject("my_tags");
                                JSONArray datas = null;
                                if (subData != null) {
                                    if (subData.has("live")) {
                                        datas = subData.optJSONArray("live");
                                        if (datas != null && datas.length() > 0) {
                                            selectedLive = datas.optString(0);
                                            originalLive = selectedLive;
                                        }
                                    }
                                    if (subData.has("makings")) {
                                        datas = subData.optJSONArray("makings");
                                        if (datas != null && datas.length() > 0) {
                                            selectedMakings = datas.optString(0);
                                            savedMakings = selectedMakings;
                                        }
                                    }
                                    if (subData.has("occupation")) {
                                        datas = subData.optJSONArray("occupation");
                                        if (datas != null && datas.length() > 0) {
                                            selectedOccupation = datas.optString(0);
                                            savedOccupation = selectedOccupation;
                                        }
                                    }
                                }
                            }
                            // Each catalogue entry becomes a Tag whose position is its array index
                            // and which starts selected when its text matches the loaded choice.
                            // One datasAll variable is reused for every array.
                            if (data.has("all_tags")) {
                                JSONObject subData = data.optJSONObject("all_tags");
                                if (subData != null) {
                                    if (subData.has("live")) {
                                        datasAll = subData.optJSONArray("live");
                                        if (datasAll != null && datasAll.length() > 0) {
                                            for (int i = 0; i < datasAll.length(); i++) {
                                                String text = datasAll.optString(i);
                                                Tag tag = new Tag();
                                                tag.position = i;
                                                tag.edit = false;
                                                tag.text = text;
                                                tag.selected = false;
                                                if (TextUtils.equals(selectedLive, text)) {
                                                    tag.selected = true;
                                                }
                                                liveTags.add(tag);
                                            }
                                        }
                                    }
                                    if (subData.has("makings")) {
                                        JSONObject sex_json = subData.optJSONObject("makings");
                                        if (sex_json != null) {
                                            if (sex_json.has("male")) {
                                                datasAll = sex_json.optJSONArray("male");
                                                if (datasAll != null && datasAll.length() > 0) {
                                                    for (int i = 0; i < datasAll.length(); i++) {
                                                        String text = datasAll.optString(i);
                                                        Tag tag = new Tag();
                                                        tag.position = i;
                                                        tag.edit = false;
                                                        tag.text = text;
                                                        tag.selected = false;
                                                        tag.sex = "M";
                                                        // A makings tag is preselected only if its text and
                                                        // the resolved sex both match. For example, a saved
                                                        // makings "A" with selectedSex "F" marks "A" only in
                                                        // the female list, even if "A" is also in the male
                                                        // list.
                                                        if (TextUtils.equals(selectedMakings, text) && TextUtils.equals(selectedSex, "M")) {
                                                            tag.selected = true;
                                                        }
                                                        maleMakingTags.add(tag);
                                                    }
                                                }
                                            }
                                            if (sex_json.has("female")) {
                                                datasAll = sex_json.optJSONArray("female");
                                                if (datasAll != null && datasAll.length() > 0) {
                                                    for (int i = 0; i < datasAll.length(); i++) {
                                                        String text = datasAll.optString(i);
                                                        Tag tag = new Tag();
                                                        tag.position = i;
                                                        tag.edit = false;
                                                        tag.text = text;
                                                        tag.selected = false;
                                                        tag.sex = "F";
                                                        if (TextUtils.equals(selectedMakings, text) && TextUtils.equals(selectedSex, "F")) {
                                                            tag.selected = true;
                                                        }
                                                        femaleMakingTags.add(tag);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (subData.has("occupation")) {
                                        datasAll = subData.optJSONArray("occupation");
                                        if (datasAll != null && datasAll.length() > 0) {
                                            for (int i = 0; i < datasAll.length(); i++) {
                                                String text = datasAll.optString(i);
                                                Tag tag = new Tag();
                                                tag.position = i;
                                                tag.edit = false;
                                                tag.text = text;
                                                tag.selected = false;
                                                if (TextUtils.equals(selectedOccupation, text)) {
                                                    tag.selected = true;
                                                }
                                                occupationTags.add(tag);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The empty view appears only when all four lists came back empty. Live
                        // tags count here even though their container is hidden.
                        if (liveTags.size() == 0 && maleMakingTags.size() == 0 && femaleMakingTags.size() == 0 && occupationTags.size() == 0) {
                            showEmptyView();
                        } else {
                            showContentView();
                            fillTagContainers();
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int statusCode, String errorMessage, JSONObject errorContent) {
                        if (isFinishing()) {
                            return;
                        }
                        isRequesting = false;
                        showErrorView();
                    }
                });
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Back asks for confirmation only when Save is both enabled and on screen, meaning there are
     * unsaved changes over a loaded content view.
     */
    @Override
    public void onBackPressed() {
        if (topBar.rightButton.isEnabled() && topBar.rightButton.isShown()) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                saveTags();
                break;
            // Refresh is the only way to retry a failed load, because the load request has retry
            // turned off.
            case com.qihoo.qchatkit.R.id.refresh_btn:
                showLoading();
                loadTags();
                break;
            default:
                break;
        }
    }

    /**
     * Activity生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(SetMyTagsActivity.this);
        }
        setContentView(R.layout.ex);
        initView();
        loadTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        refreshSelectedTags();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SexTagBean tag) {
        if (suppressSexEvent) {
            suppressSexEvent = false;
        } else {
            if (tag != null) {
                if (TextUtils.equals(tag.sex, "M")) {
                    LivingLog.logDebug("tagdebug", "mMarkingsMaleTagList--add");
                    makingsTagLayout.setTags(maleMakingTags, 1);
                } else if (TextUtils.equals(tag.sex, "F")) {
                    makingsTagLayout.setTags(femaleMakingTags, 1);
                    LivingLog.logDebug("tagdebug", "mMarkingsFemaleTagList--add");
                }

            }
        }

    }
}
