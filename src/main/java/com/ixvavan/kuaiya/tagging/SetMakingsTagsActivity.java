/*
 * Lets the user edit the labels attached to a user's profile: it loads every label with its count
 * and marked state, lets up to three be selected in a tag container, and saves them. Saving runs
 * in two steps. Labels the user created (the container's unset tags) are posted first, and any
 * names the server returns in the response stop the save and are shown in a toast. Otherwise the
 * selected names are posted, and the result is broadcast on the event bus and, when a result id
 * was passed in, to the Flutter page before the activity finishes. A single isRequesting flag
 * serialises the load and the two save requests, and Tag events from the container keep the
 * selection snapshots and the save button in step.
 */
package com.ixvavan.kuaiya.tagging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.tagging.bean.Tag;
import com.ixvavan.kuaiya.tagging.views.UnsetTagContainerLayout;
import com.bralefen.user.LoginAndRegisterActivity;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑标签
 */
public class SetMakingsTagsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Target user's id from the "uid" extra; sent as "uid" both when loading and when saving.
     */
    private String userId;
    private View loadingView;
    private TopBarView topBar;
    private UnsetTagContainerLayout tagContainer;
    private List<Tag> allTags = new ArrayList<>();
    /**
     * Shared busy flag: loadTags, submitUnsetTags and submitMarkedTags each return at once while
     * it is true, and every response or failure path clears it.
     */
    private boolean isRequesting;
    /**
     * True when the target uid equals the logged-in user's id. It changes how marked values are
     * read, which views initView shows and whether the result is stored locally.
     */
    private boolean isSelf = false;
    /**
     * Tags that came back already marked (2 or 3 after mapping); the save button stays disabled
     * while the current selection matches this list.
     */
    private List<Tag> originalMarkedTags = new ArrayList<>();
    /**
     * Snapshots taken from the container by refreshSaveButton. The submit methods read these
     * rather than the container, so they hold whatever the last Tag event captured.
     */
    private List<Tag> selectedTags = new ArrayList<>();
    private List<Tag> unsetTags = new ArrayList<>();
    private View noTagsView;
    private View contentView;
    private View emptyView;
    private TextView hintText;
    private String roomId;
    private String fromPage = "";
    /**
     * Flutter page-result id from launchForResult; when non-empty, publishResult reports success
     * to it.
     */
    private String resultId;

    /**
     * 先提交未设置的标签；服务端返回的标签会以提示展示，并停止提交
     */
    private void submitUnsetTags() {
        // A save or load is already in flight, so a second tap does nothing.
        if (isRequesting) {
            return;
        }
        showLoadingView();
        isRequesting = true;
        // With no custom labels to register, the flag is cleared again before calling
        // submitMarkedTags, because that method would return early while it is still true.
        if (unsetTags.isEmpty()) {
            isRequesting = false;
            submitMarkedTags();
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                LivingLog.d("liuwei", "onResponse");
                if (isFinishing()) {
                    return;
                }
                // The flag must be false before submitMarkedTags below, or the second step would
                // be skipped.
                isRequesting = false;
                StringBuffer tagsStr = new StringBuffer();
                if (response.has("data")) {
                    JSONObject jo = response.optJSONObject("data");
                    if (jo != null && jo.has("labels")) {
                        JSONArray array = jo.optJSONArray("labels");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Joins the returned names with a trailing separator, e.g.
                                // ["a","b"] gives "a、b、", which the next block trims to "a、b".
                                tagsStr.append(array.optString(i)).append("、");
                            }
                        }
                    }
                }
                String result = tagsStr.toString();
                if (!TextUtils.isEmpty(result) && result.lastIndexOf("、") != -1) {
                    result = result.substring(0, tagsStr.lastIndexOf("、"));
                }
                // An empty list means the server did not return any of the labels, so the save
                // moves on to the selected tags. Otherwise the names are shown in a formatted
                // toast and the loading overlay is hidden. The activity stays open so the user can
                // change them.
                if (TextUtils.isEmpty(result)) {
                    submitMarkedTags();
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.c6i, result));
                    hideLoadingView();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LivingLog.d("liuwei", "onFailure");
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                hideLoadingView();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bce);
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(
                1, HttpConstant.Tags.UNSET_LABELS,
                listener);
        Gson gson = new Gson();
        List<String> tagNames = new ArrayList<>();
        for (int i = 0; i < unsetTags.size(); i++) {
            tagNames.add(unsetTags.get(i).text);
        }
        // The custom labels go out as one JSON array string of their texts, e.g. ["x","y"], in the
        // "labels" POST field.
        String tags = gson.toJson(tagNames);
        request.addPostParameter("labels", tags);
        // Retries are turned off for each request here, so a failed POST is not sent again
        // automatically.
        request.setRetry(false);
        HttpClient.send(request);

    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 加载标签数据
     */
    private void loadTags() {
        if (isRequesting) {
            return;
        }
        // Switches the screen to the full loading state. allTags is then emptied so a reload does
        // not repeat entries. originalMarkedTags is not emptied here.
        showLoading();
        isRequesting = true;
        allTags.clear();
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject rawData) {
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                if (rawData.has("data")) {
                    JSONObject jo = rawData.optJSONObject("data");
                    if (jo != null && jo.has("labels")) {
                        JSONArray array = jo.optJSONArray("labels");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject wrapper = array.optJSONObject(i);
                                if (wrapper != null) {
                                    String text = wrapper.optString("name");
                                    long count = wrapper.optLong("count");
                                    int type = wrapper.optInt("type");
                                    int marked = wrapper.optInt("marked");
                                    Tag tag = new Tag();
                                    tag.position = i;
                                    tag.edit = false;
                                    tag.selected = false;
                                    tag.text = text;
                                    tag.count = count;
                                    tag.type = type;
                                    // For the user's own profile, any marked value 1, 2 or 3
                                    // becomes 2 and anything else becomes 0. For other users the
                                    // server value is kept unchanged.
                                    if (isSelf) {
                                        tag.marked = 0;
                                        if (marked == 1 || marked == 2 || marked == 3) {
                                            tag.marked = 2;
                                        }
                                    } else {
                                        tag.marked = marked;
                                    }
                                    tag.enableTagSuffixCount = true;
                                    // Marked tags start selected, with their count reduced by one.
                                    // For example, count 5 with marked 3 becomes count 4 and
                                    // selected. They are also recorded as the original selection.
                                    if (tag.marked == 2
                                            || tag.marked == 3) {
                                        tag.count = count - 1;
                                        tag.selected = true;
                                        originalMarkedTags.add(tag);
                                    }
                                    allTags.add(tag);
                                }
                            }
                            // On the user's own profile, one extra entry built from a resource
                            // string is appended at index allTags.size(). This happens only when
                            // the server returned a non-empty label array.
                            if (isSelf) {
                                allTags.add(new com.ixvavan.kuaiya.tagging.bean.Tag(allTags.size(),
                                        StringUtils.getString(R.string.c6a), true, false, true));
                            }
                        }
                    }
                }
                // An empty result, including a response without "data" or "labels", shows the
                // no-tags layout. Any tags switch to the editor and hand the list to the
                // container.
                if (allTags.isEmpty()) {
                    showNoTags();
                } else {
                    showTagEditor();
                    bindTags();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject errData) {
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                // A failed load shows the content layout and hides the save button.
                showContent();
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.GET_LABELS,
                listener);
        request.addGetParameter("uid", userId);
        request.setRetry(false);
        HttpClient.send(request);
    }

    private void bindTags() {
        // The container receives the activity's own list, and its later selection changes arrive
        // back as Tag events.
        tagContainer.setTags(allTags);
    }

    /**
     * 给用户标签
     */
    private void submitMarkedTags() {
        // No loading overlay is shown here. When reached from submitUnsetTags, the overlay is
        // already visible, and both callbacks below hide it.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        JsonRequestListener listener = new JsonRequestListener() {


            @Override
            public void onResponse(JSONObject rawData) {
                if (isFinishing()) {
                    return;
                }
                hideLoadingView();
                isRequesting = false;
                LivingLog.d("liuwei", "SetMy--onResponse");
                ChangeMakingsTag changeEvent = new ChangeMakingsTag(isSelf ? ChangeMakingsTag.TYPE_ME : ChangeMakingsTag.TYPE_OTHER);
                List<String> tagList = new ArrayList<>();
                if (rawData != null && rawData.has("data")) {
                    JSONObject jo = rawData.optJSONObject("data");
                    if (jo != null && jo.has("labels")) {
                        JSONArray array = jo.optJSONArray("labels");
                        if (array != null && array.length() > 0) {
                            // 最多保留前三个标签
                            for (int i = 0; i < array.length() && i < 3; i++) {
                                String label = array.optString(i);
                                if (!TextUtils.isEmpty(label)) {
                                    tagList.add(label);
                                }
                            }
                        }
                    }
                }
                changeEvent.makingsTagList = tagList;
                changeEvent.uid = userId;
                // publishResult finishes the activity, so nothing after this call relies on the
                // activity staying open.
                publishResult(changeEvent);
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bwv);

                EventAgentWrapper.onEvent(SetMakingsTagsActivity.this, "tag_content_success", "page", fromPage);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject errDate) {
                if (isFinishing()) {
                    return;
                }
                hideLoadingView();
                isRequesting = false;
                LivingLog.d("liuwei", "SetMy--onFailure");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bce);
                }
            }
        };
        HttpRequest request = new JsonRequest(1,
                HttpConstant.Tags.SET_LABELS, listener);
        StringBuffer buffer = new StringBuffer();
        // Builds a JSON array by hand from the quoted texts, e.g. selected "a" and "b" give
        // ["a","b"].
        for (int i = 0; i < selectedTags.size(); i++) {
            buffer.append(JSONObject.quote(selectedTags.get(i).text));
            if (i < selectedTags.size() - 1) {
                buffer.append(",");
            }
        }
        // With no selected tags, the "labels" field is left out entirely instead of being sent as
        // an empty array.
        if (!TextUtils.isEmpty(buffer.toString())) {
            request.addPostParameter("labels", "[" + buffer.toString() + "]");

        }
        request.addPostParameter("uid", userId);
        // roomId is only set when a launcher passed a non-empty room id.
        request.addPostParameter("roomid", roomId);
        request.setRetry(false);
        HttpClient.send(request);
    }

    /**
     * Shows the no-tags layout and hides the save button.
     */
    private void showNoTags() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        noTagsView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        noTagsView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Full-screen loading state used for the first load and for reloads. The save button is hidden
     * until tags arrive.
     */
    private void showLoading() {
        contentView.setVisibility(View.GONE);
        noTagsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Only overlays the loading view and leaves the other views as they are; used while saving.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void refreshSaveButton() {
        // Refreshes both snapshots from the container on every Tag event, then enables saving only
        // when Utils.isSameList reports the selection differs from the originally marked tags.
        selectedTags = tagContainer.getSelectedTags();
        unsetTags = tagContainer.getUnsetTags();
        boolean imageVisible = !Utils.isSameList(originalMarkedTags, selectedTags);
        topBar.rightButton.setEnabled(imageVisible);
    }

    private void initView() {
        loadingView = findViewById(R.id.bjl);
        contentView = findViewById(R.id.aav);
        noTagsView = findViewById(R.id.aac);
        findViewById(R.id.cdu).setOnClickListener(this);
        emptyView = findViewById(R.id.a2u);

        topBar = (TopBarView) findViewById(R.id.d5m);
        topBar.backButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.bwr));
        // Disabled until the first selection change makes it differ from the original.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setTextColor(getResources().getColorStateList(R.color.yf));
        topBar.bottomLine.setVisibility(View.VISIBLE);

        tagContainer = (UnsetTagContainerLayout) findViewById(R.id.bo4);
        // The container allows at most three selected tags.
        tagContainer.setMaxSelectCount(3);
        tagContainer.tipText.setText(StringUtils.getString(R.string.c62));
        tagContainer.setTagMode(4, 0);
        hintText = (TextView) findViewById(R.id.cvz);

        String title = StringUtils.getString(R.string.ait);
        // isSelf must already be set before this runs; onCreate sets it before calling initView.
        if (isSelf) {
            title = StringUtils.getString(R.string.c6m);
            tagContainer.tipText.setVisibility(View.VISIBLE);
            tagContainer.tipDivider.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            findViewById(R.id.bo5).setVisibility(View.VISIBLE);
        } else {
            tagContainer.tipText.setVisibility(View.GONE);
            tagContainer.tipDivider.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            findViewById(R.id.bo5).setVisibility(View.GONE);
        }
        topBar.titleView.setText(title);

    }

    /**
     * Reveals the save button and hides the loading and content views. noTagsView is left
     * unchanged.
     */
    public void showTagEditor() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // R.id.d5t leaves through onBackPressed. R.id.d5w starts the two-step save with the
            // unset tags. R.id.cdu reloads the tag list.
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.d5w:
                submitUnsetTags();
                break;
            case R.id.cdu:
                showLoading();
                loadTags();

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids registering twice; onDestroy removes the registration the
        // same way.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // Each extra may be null; roomid and from are only put when non-empty.
        try {
            userId = getIntent().getStringExtra("uid");
            roomId = getIntent().getStringExtra("roomid");
            fromPage = getIntent().getStringExtra("from");
            resultId = getIntent().getStringExtra("resultId");
        } catch (Exception e) {
        }
        // The id comparison must run before initView and loadTags, since both branch on isSelf.
        if (TextUtils.equals(UserUtilsLite.getUserId(), userId)) {
            isSelf = true;
        }
        setContentView(R.layout.ec);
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
        refreshSaveButton();
    }

    public static void launch(Context context, String userId) {
        // Plain launch with no room id or source page.
        launchWithSource(context, userId, null, null);
    }

    public static void launchWithSource(Context context, String userId, String roomId, String fromPage) {
        // A logged-out user is sent to login instead of this screen. An Activity context uses the
        // jump helper; any other context starts the login activity directly.
        if (!UserUtilsLite.isLogin()) {
            if (context instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
            } else {
                LoginAndRegisterActivity.launchFromContext(context, new Intent());
            }
            return;
        }
        Intent intent = new Intent(context, SetMakingsTagsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", userId);
        if (!TextUtils.isEmpty(roomId)) {
            intent.putExtra("roomid", roomId);
        }
        if (!TextUtils.isEmpty(fromPage)) {
            intent.putExtra("from", fromPage);
        }
        context.startActivity(intent);
    }

    /**
     * Flutter-facing entry. The resultId it passes is answered in publishResult once the selected
     * tags are saved.
     */
    public static void launchForResult(Context context, String userId, String resultId) {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) context);
            return;
        }
        Intent intent = new Intent(context, SetMakingsTagsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", userId);
        intent.putExtra("resultId", resultId);
        context.startActivity(intent);
    }

    /**
     * Runs only after a successful save of the selected tags. Own tags are stored through
     * UserUtils, the change event is posted to subscribers and the Flutter caller gets {"result":
     * true}. Then the screen closes.
     */
    private void publishResult(ChangeMakingsTag myTagChangeEvent) {
        if (isSelf) {
            UserUtils.setMakingsTagList(myTagChangeEvent.makingsTagList);
        }
        EventBusManager.getInstance().getEventBus().post(myTagChangeEvent);
        if (!TextUtils.isEmpty(resultId)) {
            Map result = new HashMap();
            result.put("result", true);
            FlutterBoostPlugin.onPageResult(resultId, result, null);
        }
        finish();
    }
}
