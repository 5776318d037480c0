/*
 * Shows the user's current occupation among all available occupation tags and saves a changed
 * choice. onCreate registers on the event bus and calls loadTags. loadTags fetches the user's
 * tags, records the current occupation as both original and selected, and fills tagList from the
 * full occupation list. Each Tag event on the bus re-reads the selection from tagContainer and
 * enables Save only when it differs from the original. A successful save stores the choice through
 * UserUtils, broadcasts a ChangeOccupationTag and closes the screen. Load and save share one
 * isRequesting flag, so neither starts while the other is pending.
 */
package com.bralefen.tagging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.bralefen.tagging.bean.ChangeOccupationTag;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.UnsetTagContainerLayout;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetOccupationTagActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Its right button is Save, and its enabled state also marks an unsaved change for
     * onBackPressed.
     */
    private TopBarView topBarView;
    /**
     * These four views are switched together by resetToLoading, showErrorView, showEmptyView and
     * showContentView; footerView is visible in every state except content.
     */
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View footerView;

    /**
     * Renders tagList and is the source of the current selection in updateSelectedOccupation.
     */
    private UnsetTagContainerLayout tagContainer;
    /**
     * Cleared at the start of each load and filled in server order, so each tag's position equals
     * its index in all_tags.occupation.
     */
    private List<Tag> tagList = new ArrayList<>();

    /**
     * Value from my_tags at load time, or null if the server sent none; it is the baseline that
     * decides whether Save is enabled.
     */
    private String originalOccupation;
    /**
     * Starts equal to originalOccupation, is replaced on each Tag event, and is sent as the
     * occupation parameter on save.
     */
    private String selectedOccupation;
    /**
     * Created on first use and set back to null on dismiss, so the next back press builds a new
     * dialog.
     */
    private CustomDialogNew exitDialog;
    /**
     * 是否正在请求数据，防止重复请求
     */
    private boolean isRequesting;

    /**
     * Must run after setContentView because every view here is looked up by id.
     */
    private void initView() {
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);

        View refreshButton = findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(this);

        footerView = findViewById(com.ixvavan.kuaiya.R.id.a9e);
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.biz));
        topBarView.leftButton.setOnClickListener(this);
        topBarView.rightButton.setText(StringUtils.getString(R.string.save));
        // Stays disabled until updateSelectedOccupation sees a choice different from the original;
        // while it is disabled, onBackPressed skips the exit dialog.
        topBarView.rightButton.setEnabled(false);
        topBarView.rightButton.setOnClickListener(this);
        topBarView.rightButton.setVisibility(View.VISIBLE);
        // A color state list lets the text color follow the enabled state.
        topBarView.rightButton.setTextColor(getResources().getColorStateList(com.ixvavan.kuaiya.R.color.a6y));

        tagContainer = (UnsetTagContainerLayout) findViewById(com.ixvavan.kuaiya.R.id.cif);
        tagContainer.setTagMode(1);
        tagContainer.setTagStyle(4, 0);
        tagContainer.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cfg));
        tagContainer.actionView.setVisibility(View.GONE);
    }

    /**
     * Runs only from a successful save response: it stores the value locally, posts the event,
     * then closes. The event type is not Tag, so this activity's own subscriber does not react to
     * it.
     */
    private void saveAndFinish() {

        UserUtils.setOccupationTag(selectedOccupation);

        ChangeOccupationTag changeOccupationBean = new ChangeOccupationTag(ChangeOccupationTag.TYPE_ME);
        changeOccupationBean.occupationLabel = selectedOccupation;
        EventBusManager.getInstance().getEventBus().post(changeOccupationBean);
        finish();
    }

    /**
     * Touches only the loading view, so during a save the tag list and Save button stay as they
     * are underneath.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SetOccupationTagActivity.class);
        // Needed when the caller passes a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(com.ixvavan.kuaiya.R.layout.ey);
        initView();
        loadTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this, Tag events no longer reach the
        // activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void loadTags() {

        // The flag is shared with saveOccupation, so a second Refresh tap or a tap during a save
        // is ignored.
        if (isRequesting) {
            return;
        }
        resetToLoading();
        isRequesting = true;
        // Without this clear, a reload would append to the previous list.
        tagList.clear();

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError error, int id, String errMsg, JSONObject errObj) {
                // A callback arriving after finish() returns without touching views.
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                showErrorView();
            }

            @Override
            public void onResponse(JSONObject json) {

                if (isFinishing()) {
                    return;
                }

                isRequesting = false;

                // Expected shape: data.my_tags.occupation holds the current choice and
                // data.all_tags.occupation lists every choice. For example, my_tags ["Nurse"] with
                // all_tags ["Teacher","Nurse"] gives two tags at positions 0 and 1, with only
                // Nurse selected. A missing key at any level skips that part.
                if (json.optJSONObject("data") != null) {
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj.has("my_tags")) {
                        JSONObject myTagsObj = dataObj.optJSONObject("my_tags");
                        if (myTagsObj != null && myTagsObj.has("occupation")) {
                            JSONArray occupationArray = myTagsObj.optJSONArray("occupation");
                            if (occupationArray != null && occupationArray.length() > 0) {
                                // Only element 0 is used; if the array is empty, both fields keep
                                // their previous values.
                                selectedOccupation = occupationArray.optString(0);
                                originalOccupation = selectedOccupation;
                            }
                        }

                    }

                    if (dataObj.has("all_tags")) {
                        JSONObject myTagsObj = dataObj.optJSONObject("all_tags");
                        if (myTagsObj != null && myTagsObj.has("occupation")) {
                            JSONArray occupationArray = myTagsObj.optJSONArray("occupation");
                            if (occupationArray != null && occupationArray.length() > 0) {
                                for (int i = 0, length = occupationArray.length(); i < length; i++) {
                                    String occupation = occupationArray.optString(i);
                                    Tag tag = new Tag();
                                    tag.position = i;
                                    tag.edit = false;
                                    tag.text = occupation;
                                    tag.selected = false;

                                    // TextUtils.equals handles null, so with no current occupation
                                    // no tag is preselected.
                                    if (TextUtils.equals(selectedOccupation, occupation)) {
                                        tag.selected = true;
                                    }
                                    tagList.add(tag);
                                }
                            }
                        }
                    }
                }

                // A missing data object or an empty all_tags list ends in the empty view, not the
                // error view.
                if (tagList.isEmpty()) {
                    showEmptyView();
                    return;
                }

                showContentView();

                showTags();
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.GET_USER_TAGS, listener);
        // With retries off, a failure goes straight to the error view and the Refresh button is
        // the way to try again.
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    private void showTags() {
        tagContainer.setTags(tagList);
    }

    /**
     * Sends selectedOccupation to the server. Only on success does it store the value and close
     * the screen; on failure it shows a toast and stays open.
     */
    private void saveOccupation() {
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        // Only the loading view is raised; further Save taps hit the isRequesting guard.
        showLoading();

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError error, int id, String errMsg, JSONObject errObj) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                isRequesting = false;
                LivingLog.debug("liuwei", "SetMy--onFailure");
                // The server's message is preferred; without one, a generic network message is
                // shown.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(BaseApplication.getContext(), errMsg);
                } else {
                    ToastUtils.showTextRes(BaseApplication.getContext(), com.qihoo.qchat.R.string.network_disabled);
                }
            }

            @Override
            public void onResponse(JSONObject json) {

                if (isFinishing()) {
                    return;
                }

                hideLoading();
                isRequesting = false;
                LivingLog.debug("liuwei", "SetMy--onResponse");
                // The toast comes after finish() and uses the application context, so it does not
                // depend on this activity.
                saveAndFinish();
                ToastUtils.showTextRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.c5z);
            }
        };

        // method 1: POST
        HttpRequest<JSONObject> request = new JsonRequest(
                1,
                HttpConstant.Tags.SET_USER_TAGS,
                listener);
        // Null when no tag is selected.
        request.addPostParameter("occupation", selectedOccupation);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Any Tag posted on the bus triggers this; the event's own fields are ignored, and the
     * selection is read back from tagContainer on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        updateSelectedOccupation();
    }

    /**
     * The message is set once at creation and the button texts on every show. Confirm closes the
     * screen without saving; cancel only closes the dialog.
     */
    private void showExitDialog() {

        if (isFinishing()) {
            return;
        }

        if (exitDialog == null) {
            exitDialog = new CustomDialogNew(this);
            exitDialog.setMessage(StringUtils.getString(com.ixvavan.kuaiya.R.string.rq));
        }

        exitDialog.setConfirmText(StringUtils.getString(R.string.comfirm));
        exitDialog.setCancelText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cgg));
        exitDialog.show();

        exitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object obj) {
                exitDialog = null;
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                finish();
            }
        });
    }

    /**
     * Load failed: the error view with its Refresh button replaces everything, and Save is hidden.
     */
    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBarView.rightButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Load succeeded but produced no tags: Save is hidden, so back exits without a dialog.
     */
    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBarView.rightButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Save is hidden during a load, so a stale enabled state cannot trigger the exit dialog.
     */
    private void resetToLoading() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBarView.rightButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the first selected tag's text, or null if none. With original "Nurse": selecting
     * Teacher gives "Teacher", so Save is enabled; reselecting Nurse disables it again. Selecting
     * nothing gives null, which differs from "Nurse" and enables Save.
     */
    private void updateSelectedOccupation() {

        selectedOccupation = null;

        List<Tag> selectedList = tagContainer.getSelectedTags();
        if (selectedList != null && selectedList.size() > 0) {
            selectedOccupation = selectedList.get(0).text;
        }

        boolean enable = !TextUtils.equals(selectedOccupation, originalOccupation);
        topBarView.rightButton.setEnabled(enable);
    }

    /**
     * Shows Save and hides the footer; the tags themselves are set separately by showTags.
     */
    public void showContentView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBarView.rightButton.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // isShown also needs the button visible, so in the loading, error and empty states back
        // exits directly.
        if (topBarView.rightButton.isEnabled() && topBarView.rightButton.isShown()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.refresh_btn) {
            // loadTags repeats this reset and then returns early if a request is already pending.
            resetToLoading();
            loadTags();
        } else if (id == R.id.top_bar_left_btn) {
            // Routed through onBackPressed so the top-bar back button gets the same unsaved-change
            // dialog.
            onBackPressed();
        } else if (id == R.id.top_bar_right_btn) {
            saveOccupation();
        }
    }
}
