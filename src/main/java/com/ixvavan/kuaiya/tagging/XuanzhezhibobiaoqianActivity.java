/*
 * Lets the user pick up to two live-stream tags from a server-supplied list and returns the choice
 * to the calling screen. onCreate reads the previous choice from the "topicTags" extra, builds the
 * views and starts loadTags, which marks server entries matching that choice as selected and
 * appends user-typed tags plus a trailing entry. Every Tag event posted on the EventBus rebuilds
 * topicTags and selectedLabels from the container and enables the confirm button only when the
 * chosen pair differs from the initial one. On confirm, tags whose edit flag is set are first
 * posted to the server, and the result is returned only when there are none or the server reports
 * no labels. The isRequesting flag is shared by both requests, so neither starts while it is set.
 */
package com.ixvavan.kuaiya.tagging;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.tagging.bean.Tag;
import com.ixvavan.kuaiya.tagging.views.UnsetTagContainerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择直播标签界面
 */
public class XuanzhezhibobiaoqianActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * 选中的标签
     */
    private ArrayList<String> selectedLabels = new ArrayList<>();
    /**
     * Texts of the currently selected tags whose edit flag is set; rebuilt on every submitLabels
     * call and sent to the server as a JSON array.
     */
    private ArrayList<String> customLabels = new ArrayList<>();
    /**
     * 直播标签
     */
    private String liveLabel = "";
    private TopBarView topBar;//标题
    private View hintView;//提示

    private View loadingView;//加载菊花
    private View errorView;//加载错误View
    private View emptyView;//加载空白View

    private List<Tag> allTags = new ArrayList<>();
    private UnsetTagContainerLayout tagContainer;//标签容器
    private ArrayList<Tag> topicTags = new ArrayList<>();

    /**
     * Texts of the first two incoming tags, kept for refreshConfirmState to compare against; they
     * stay empty strings when fewer tags were passed in.
     */
    private String initialFirstText = "";
    private String initialSecondText = "";
    /**
     * The first two incoming tags; loadTags pre-selects server entries with the same text when
     * edit is false, and re-adds them as custom entries when edit is true.
     */
    private Tag firstTag = null;
    private Tag secondTag = null;

    /**
     * Set before either network request and cleared in its callbacks; loadTags and submitLabels
     * both return early while it is true.
     */
    private boolean isRequesting; // 是否正在网络请求中

    /**
     * The caller receives liveLabel, topicTags and selectedLabels under "livelabel", "topicTags"
     * and "labels"; refreshConfirmState resets liveLabel to an empty string.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("livelabel", liveLabel);
        i.putParcelableArrayListExtra("topicTags", topicTags);
        i.putStringArrayListExtra("labels", selectedLabels);
        setResult(RESULT_OK, i);
        finish();
    }

    private CustomDialogNew exitDialog;

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Both lists are cleared before the request so that a reload from the retry button rebuilds
     * the selection from scratch instead of appending to the old one.
     */
    private void loadTags() {
        if (isRequesting) {
            return;
        }
        showLoadingView();
        isRequesting = true;
        selectedLabels.clear();
        allTags.clear();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                // Responses arriving after the activity has begun finishing are dropped before any
                // view is touched.
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                if (result.has("data")) {
                    JSONObject dataJson = result.optJSONObject("data");
                    // 解析用户使用的标签
                    if (dataJson.has("usertag")) {
                        JSONObject usertag = dataJson.optJSONObject("usertag");
                        JSONArray lables = usertag.optJSONArray("others");
                        if (lables != null && lables.length() > 0) {
                            for (int i = 0; i < lables.length(); i++) {
                                String lable = String.valueOf(lables.opt(i));
                            }
                        }
                    }
                    {
                        // Each server tag in "others" gets its array index as its id.
                        if (dataJson.has("feedtag")) {
                            JSONObject feedtag = dataJson.optJSONObject("feedtag");
                            JSONArray checks = feedtag.optJSONArray("checked");

                            JSONArray lables = feedtag.optJSONArray("others");
                            if (lables != null && lables.length() > 0) {
                                for (int i = 0; i < lables.length(); i++) {
                                    String lable = String.valueOf(lables.opt(i));
                                    // Example: incoming first tag "music" with edit false and
                                    // server list ["game","music"] gives Tag(0,"game",false,false)
                                    // and Tag(1,"music",false,true), and selectedLabels becomes
                                    // ["music"].
                                    if (firstTag != null && !firstTag.edit && TextUtils.equals(firstTag.text, lable)) {
                                        allTags.add(new Tag(i, lable, false, true));
                                        selectedLabels.add(lable);
                                    } else if (secondTag != null && !secondTag.edit && TextUtils.equals(secondTag.text, lable)) {
                                        allTags.add(new Tag(i, lable, false, true));
                                        selectedLabels.add(lable);
                                    } else {
                                        allTags.add(new Tag(i, lable, false, false));
                                    }
                                }
                                // Ids keep counting past the server entries: with three server
                                // tags and an edited first tag, that tag gets id 3 and the
                                // trailing entry gets id 4.
                                int count = allTags.size();
                                if (firstTag != null && firstTag.edit && !TextUtils.isEmpty(firstTag.text)) {
                                    allTags.add(new Tag(count, firstTag.text, true, true));
                                    selectedLabels.add(firstTag.text);
                                    count++;
                                }
                                if (secondTag != null && secondTag.edit && !TextUtils.isEmpty(secondTag.text)) {
                                    allTags.add(new Tag(count, secondTag.text, true, true));
                                    selectedLabels.add(secondTag.text);
                                    count++;
                                }
                                // The trailing entry, built with the five-argument constructor and
                                // string c6d, is only added when "others" has at least one
                                // element, so allTags stays empty whenever that array is missing
                                // or empty.
                                allTags.add(new Tag(count, StringUtils.getString(R.string.c6d), true, false, true));
                            }
                        }
                    }
                }

                // An empty list shows the empty view, which also hides the confirm button;
                // otherwise the content is shown and the tags are handed to the container.
                if (allTags.size() == 0) {
                    showEmptyView();
                } else {
                    showContent();
                    showTags();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errdata) {
                isRequesting = false;
                if (isFinishing())
                    return;
                showErrorView();
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.LIST_URL, listener);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * 显示标签
     */
    private void showTags() {
        tagContainer.setTags(allTags);
    }

    /**
     * Only tags the user typed themselves (edit true) need saving; server tags are returned
     * without a request.
     */
    private void submitLabels() {
        customLabels.clear();
        for (Tag tag : topicTags) {
            if (tag.edit) {
                customLabels.add(tag.text);
            }
        }
        // With no custom tags the screen finishes immediately, before the isRequesting check, so
        // no request is made.
        if (customLabels.isEmpty()) {
            finishWithResult();
            return;
        }
        if (isRequesting) {
            return;
        }
        showProgress();
        isRequesting = true;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                LivingLog.d("zhangsan", "onResponse");
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                hideLoadingView();

                // Labels from the response are joined with "、" and the trailing separator is cut
                // off, e.g. ["a","b"] becomes "a、b、" and then "a、b".
                StringBuffer toastSb = new StringBuffer();
                if (result.has("data")) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null && data.has("labels")) {
                        JSONArray labels = data.optJSONArray("labels");
                        if (labels != null && labels.length() > 0) {
                            for (int i = 0; i < labels.length(); i++) {
                                toastSb.append(labels.optString(i));
                                toastSb.append("、");
                            }
                        }
                    }
                }
                String showText = toastSb.toString();
                if (!TextUtils.isEmpty(showText) && showText.lastIndexOf("、") != -1) {
                    showText = showText.substring(0, showText.lastIndexOf("、"));
                }
                // No returned labels means the save is accepted and the result is returned;
                // otherwise the labels are shown in toast c6i and the screen stays open.
                if (TextUtils.isEmpty(showText)) {
                    finishWithResult();
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.c6i, showText));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errdata) {
                LivingLog.d("zhangsan", "onFailure");
                if (isFinishing())
                    return;
                isRequesting = false;
                hideLoadingView();
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bce);
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Tags.SAVE_LABELS_URL, listener);
        // Gson serializes the custom label list into a JSON array string sent as the "labels" post
        // parameter.
        request.addPostParameter("labels", new Gson().toJson(customLabels));
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        // The dialog object is reused across calls until its Trigger callback clears the field,
        // after which the next call builds a new one; content, confirm text and listener are set
        // again on every call.
        if (isFinishing())
            return;
        if (exitDialog == null) {
            exitDialog = new CustomDialogNew(this);
            exitDialog.setTitleText(StringUtils.getString(R.string.p2));
        }
        exitDialog.setContentText(StringUtils.getString(R.string.mt));
        exitDialog.setConfirmText(StringUtils.getString(R.string.c7n));
        exitDialog.show();
        exitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // Confirming leaves without returning a result, so the caller keeps its previous
                // tags.
                finish();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object result) {
                exitDialog = null;
            }
        });
    }

    /**
     * 显示无标签界面
     */
    private void showEmptyView() {
        // The empty, error and loading states all hide the confirm button and show the hint;
        // showContent is the only method here that reverses both.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载错误界面
     */
    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载中界面
     */
    private void showLoadingView() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示等待框(按钮提交时调用)
     */
    private void showProgress() {
        // Used while saving: only the loading view is shown, leaving the tag content and confirm
        // button in place.
        loadingView.setVisibility(View.VISIBLE);
    }


    /**
     * topicTags is replaced by the container's current selection, and selectedLabels is refilled
     * in the same order; only the first two texts are kept for the comparison.
     */
    private void refreshConfirmState() {
        liveLabel = "";
        selectedLabels.clear();
        topicTags = tagContainer.getSelectedTags();
        String newFirstText = "";
        String newSecondText = "";
        for (int i = 0; i < topicTags.size(); i++) {
            Tag tag = topicTags.get(i);
            selectedLabels.add(tag.text);
            if (i == 0) {
                newFirstText = tag.text;
            } else if (i == 1) {
                newSecondText = tag.text;
            }
        }
        // The button is enabled unless the new pair equals the initial pair in either order.
        // Example: initial ("a","b") with new ("b","a") fails the second clause and stays
        // disabled, while new ("a","") passes both and is enabled.
        boolean isEnabled = (!TextUtils.equals(initialFirstText, newFirstText) || !TextUtils.equals(initialSecondText, newSecondText)) && (!TextUtils.equals(initialFirstText, newSecondText) || !TextUtils.equals(initialSecondText, newFirstText));
        topBar.rightButton.setEnabled(isEnabled);
    }

    /**
     * 初始化view
     */
    private void initView() {
        loadingView = findViewById(R.id.bjl);
        errorView = findViewById(R.id.aav);
        findViewById(R.id.cdu).setOnClickListener(this);
        emptyView = findViewById(R.id.aac);

        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.c63));
        topBar.backView.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(R.string.bwr));
        topBar.rightButton.setOnClickListener(this);
        // The button starts disabled so nothing can be confirmed until a selection change arrives
        // through refreshConfirmState.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setTextColor(getResources().getColorStateList(R.color.yf));
        hintView = findViewById(R.id.a2u);

        tagContainer = (UnsetTagContainerLayout) findViewById(R.id.d6r);
        tagContainer.setLimits(6, 1);

        // A limit of 2 matches the two slots that onCreate and refreshConfirmState track.
        tagContainer.setMaxSelected(2);
    }

    /**
     * 显示标签界面
     */
    public void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Only when the button is both enabled and on screen, meaning the selection differs from
        // the initial one, does back ask for confirmation; otherwise it closes normally.
        if (topBar.rightButton.isEnabled() && topBar.rightButton.isShown()) {
            showExitDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cdu://重新加载
                showLoadingView();
                loadTags();
                break;
            case R.id.d5t://标题返回
                onBackPressed();
                break;
            case R.id.d5w://标题完成
                submitLabels();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only the first two incoming tags are recorded; further entries are ignored. Any
            // exception while reading the extras is swallowed, leaving the fields at their
            // defaults.
            topicTags = getIntent().getParcelableArrayListExtra("topicTags");
            if (topicTags != null && topicTags.size() > 0) {
                for (int i = 0; i < topicTags.size(); i++) {
                    if (i == 0) {
                        firstTag = topicTags.get(i);
                        initialFirstText = firstTag.text;
                    } else if (i == 1) {
                        secondTag = topicTags.get(i);
                        initialSecondText = secondTag.text;
                    }
                }
            }
        } catch (Exception e) {

        }
        // Registration is checked first so a repeated call does not register twice; onDestroy
        // removes it with the same check.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.ea);
        initView();
        loadTags();
        DisplayUtils.applyWindowStyle(this);
        // State 10 is set to true while this screen is created or resumed and set back to false in onPause.
        DialogDisturbWatcher.getInstance().setDisturbState(10, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Any Tag posted on the bus triggers a recount on the main thread; the event's own content is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        refreshConfirmState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogDisturbWatcher.getInstance().setDisturbState(10, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogDisturbWatcher.getInstance().setDisturbState(10, false);
    }
}
