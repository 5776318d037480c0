/*
 * Lets the user pick one occupation from a list of tags supplied by the server, then saves it. On
 * creation the screen registers for bus events and fetches the tags. The response fills the shared
 * tags list, marks the current occupation as selected, and switches among the loading, empty,
 * error and tag views. Each Tag event from the bus re-reads the selection and enables the save
 * button only when it differs from the value first loaded. A successful save stores the occupation
 * locally, broadcasts a change event and closes the screen, while one loading flag keeps the fetch
 * and the save from overlapping.
 */
package com.ixvavan.kuaiya.tagging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.tagging.bean.ChangeOccupationTag;
import com.bralefen.tagging.bean.Tag;
import com.ixvavan.kuaiya.tagging.views.UnsetTagContainerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改职业
 */
public class ShezhizhiyeActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Tags built from all_tags.occupation in server order; cleared at the start of each load and
     * passed to the container for display.
     */
    private List<Tag> tags = new ArrayList<>();

    private UnsetTagContainerLayout tagContainer;

    private TopBarView topBar;
    private View loadingView, errorView, emptyView, bottomBar;
    /**
     * True while the tag fetch or the save request is in flight, and both methods return early
     * while it is set. Every callback that does not bail out for a finishing activity clears it.
     */
    private boolean loading;

    /**
     * occupation holds the selected label and is null when nothing is selected. originalOccupation
     * holds the label loaded from my_tags and is the baseline for detecting an unsaved change.
     */
    private String occupation, originalOccupation;

    /**
     * Created on first use and set back to null by its Trigger callback, so a later back press
     * builds a fresh dialog.
     */
    private CustomDialogNew dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes first because greenrobot EventBus throws when an already registered
        // subscriber registers again.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.ee);
        initView();
        // Must run after initView, because loadTags switches views on at once.
        loadTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so bus events stop reaching this activity once it
        // is destroyed.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void submitOccupation() {
        // Also blocks a save while the tag list is still loading, since both requests share this
        // flag.
        if (loading) {
            return;
        }
        loading = true;
        showProgress();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // A response can arrive after the user has left; views are not touched then, and
                // loading stays set because the activity is going away.
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                loading = false;
                LivingLog.d("zhangsan", "SetMy--onResponse");
                finishWithOccupation();
                // The toast uses the application context, so it still shows after
                // finishWithOccupation has closed the activity.
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bwv);
            }

            @Override
            public void onFailure(HttpError error, int code, String msg, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                loading = false;
                LivingLog.d("zhangsan", "SetMy--onFailure");
                // Prefers the server's message and falls back to a fixed string resource when it
                // is null or empty.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bce);
                }
            }
        };
        // Sends the selected occupation to SET_TAGS. Retry is turned off so a failed save is
        // reported once rather than sent again.
        HttpRequest<JSONObject> request = new JsonRequest(
                1, HttpConstant.Tags.SET_TAGS, listener);
        request.addPostParameter("occupation", occupation);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    private void finishWithOccupation() {
        // Updates the local user record first, then tells other subscribers through a TYPE_ME
        // ChangeOccupationTag carrying the new label.
        UserUtils.setOccupation(occupation);
        ChangeOccupationTag tagEvent = new ChangeOccupationTag(ChangeOccupationTag.TYPE_ME);
        tagEvent.occupationLabel = occupation;
        EventBusManager.getInstance().getEventBus().post(tagEvent);
        finish();
    }

    private void showExitDialog() {
        if (isFinishing()) {
            return;
        }
        // The message is set only when the dialog is created; the button texts are applied again
        // on every show.
        if (dialog == null) {
            dialog = new CustomDialogNew(this);
            dialog.setMessage(StringUtils.getString(R.string.p2));
        }
        dialog.setCancelText(StringUtils.getString(R.string.mt));
        dialog.setOkText(StringUtils.getString(R.string.c7n));
        dialog.show();
        // OK closes the activity without saving, and cancel leaves the user on the screen.
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                finish();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object args) {
                dialog = null;
            }
        });
    }

    private void loadTags() {
        if (loading) {
            return;
        }
        showLoadingState();

        loading = true;
        // Clearing here means a retry rebuilds the list instead of appending duplicates.
        tags.clear();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                loading = false;
                if (json.optJSONObject("data") != null) {
                    JSONObject data = json.optJSONObject("data");
                    // 自己的标签
                    if (data.has("my_tags")) {
                        JSONObject myTags = data.optJSONObject("my_tags");
                        if (myTags != null && myTags.has("occupation")) {
                            JSONArray mains = myTags.optJSONArray("occupation");
                            if (mains != null && mains.length() > 0) {
                                // Only the first entry of my_tags.occupation is used. If it is
                                // absent, occupation and originalOccupation keep their earlier
                                // values, which are null on the first load.
                                occupation = mains.optString(0);
                                originalOccupation = occupation;
                            }
                        }
                    }
                    // 所有的标签
                    if (data.has("all_tags")) {
                        JSONObject allTags = data.optJSONObject("all_tags");
                        if (allTags != null && allTags.has("occupation")) {
                            JSONArray mains = allTags.optJSONArray("occupation");
                            if (mains != null && mains.length() > 0) {
                                // Example: for all_tags.occupation ["Teacher","Doctor"] with
                                // current "Doctor", two tags are built at positions 0 and 1, and
                                // only the second is selected.
                                for (int i = 0; i < mains.length(); i++) {
                                    String tagStr = mains.optString(i);
                                    Tag tag = new Tag();
                                    tag.position = i;
                                    tag.edit = false;
                                    tag.text = tagStr;
                                    tag.selected = false;
                                    if (TextUtils.equals(occupation, tagStr)) {
                                        tag.selected = true;
                                    }
                                    tags.add(tag);
                                }
                            }
                        }
                    }
                }
                // A missing data object or missing all_tags also ends here, showing the empty view
                // rather than the error view.
                if (tags.isEmpty()) {
                    showEmpty();
                } else {
                    showTags();
                    bindTags();
                }
            }

            @Override
            public void onFailure(HttpError error, int code, String msg, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                loading = false;
                // The error view carries the retry control registered in initView.
                showError();
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(
                HttpConstant.Tags.GET_TAGS, listener);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Any Tag object posted on the bus, from any sender, triggers a recomputation; the event's
     * fields are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag event) {
        refreshSaveButton();
    }

    private void bindTags() {
        tagContainer.setTags(tags);
    }

    public void showTags() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // Showing the save button and hiding the bottom bar is the reverse of the loading, error
        // and empty states.
        topBar.rightButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // During a save the loading view serves as a progress overlay, and the other views are
        // left as they are.
        loadingView.setVisibility(View.GONE);
    }

    private void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void refreshSaveButton() {
        occupation = null;

        // Only the first selected tag is read, which relies on the container's maximum of one
        // selection.
        List<Tag> selectTag = tagContainer.getSelectedTags();
        if (selectTag != null && selectTag.size() > 0) {
            Tag tag = selectTag.get(0);
            occupation = tag.text;
        }

        // Example: with original "Teacher", selecting "Doctor" enables the button, and selecting
        // "Teacher" again disables it. With a null original and nothing selected it stays
        // disabled, since TextUtils.equals treats two nulls as equal.
        boolean enable = !TextUtils.equals(occupation, originalOccupation);

        topBar.rightButton.setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        // An enabled, visible save button means the selection differs from the loaded value, so
        // back asks for confirmation instead of leaving at once.
        if (topBar.rightButton.isEnabled() && topBar.rightButton.isShown()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        loadingView = findViewById(R.id.bjl);
        errorView = findViewById(R.id.aav);
        emptyView = findViewById(R.id.aac);
        // This view is the retry control handled in onClick.
        findViewById(R.id.cdu).setOnClickListener(this);
        bottomBar = findViewById(R.id.a2u);
        topBar = (TopBarView) findViewById(R.id.d5m);
        topBar.titleView.setText(StringUtils.getString(R.string.bb9));
        topBar.backButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.bwr));
        // Stays disabled until refreshSaveButton finds a selection that differs from the loaded
        // occupation.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setTextColor(getResources().getColorStateList(R.color.yf));
        tagContainer = (UnsetTagContainerLayout) findViewById(R.id.bwq);
        // Allows a single selection, which refreshSaveButton depends on.
        tagContainer.setMaxSelected(1);
        tagContainer.setTagStyle(4, 0);
        tagContainer.titleView.setText(StringUtils.getString(R.string.c6p));
        tagContainer.extraView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.d5w:
                // 保存
                submitOccupation();
                break;
            case R.id.cdu:
                // 重试
                showLoadingState();
                // loadTags resets the tag list and returns early if another request is still
                // running.
                loadTags();
                break;
        }
    }

    public static void start(Context context) {
        Intent i = new Intent(context, ShezhizhiyeActivity.class);
        // NEW_TASK lets callers start the screen from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
