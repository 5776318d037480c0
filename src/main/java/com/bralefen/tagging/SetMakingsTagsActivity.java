/*
 * Shows a user's tags in four groups (chosen, voice, skill and impression) and lets the viewer
 * change them. On their own page a user picks up to five tags for their profile; on someone else's
 * page the viewer marks impressions of that person. loadTags fetches the lists from one of two
 * endpoints, fills the in-memory lists and binds them to the four containers. Container callbacks
 * then copy tags into or out of selectedTags (own page) or the TagManager singleton's second list
 * (other user), and each change compares against originalSelectedTags to enable or disable Save.
 * Save runs submitLabels, then submitTags, and on success finishWithResult posts a
 * ChangeMakingsTag event and closes the page. One loading flag makes loads and saves run one at a
 * time.
 */
package com.bralefen.tagging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.UserRecordVoiceSignActivity;
import com.bralefen.me.voicerecognition.VoiceSignViewModel;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.bean.TagManager;
import com.bralefen.tagging.views.UnsetTagContainerLayoutNew;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetMakingsTagsActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Whose tags are shown. onCreate compares it with the signed-in uid to set isSelf, and every
     * request sends it as the "uid" parameter.
     */
    private String uid;
    /**
     * Read from the "roomid" extra. launchWithExtras only puts that extra when it is non-empty, so
     * this can be null; it is posted with every save request.
     */
    private String roomId;
    /**
     * Starts as "", but onCreate overwrites it with the "from" extra, which can be null. It is
     * only used as the "page" value of the success events.
     */
    private String from = "";
    /**
     * Set only through launchWithResult. When it is non-empty, finishWithResult reports a result
     * map for this id before the page closes.
     */
    private String resultId;
    /**
     * True only when uid equals the signed-in uid. onCreate sets it before initView, which shows
     * or hides sections based on it.
     */
    private boolean isSelf = false;
    /**
     * One guard shared by loadTags, submitLabels and submitTags, so a load and a save never run at
     * once. Each listener clears it after its isFinishing check.
     */
    private boolean loading;

    /**
     * Tags from the "impression" array, shown in customTagContainer. When a chosen tag is removed,
     * the my-tag listener matches it against this list with kind 0.
     */
    private List<Tag> impressionTags = new ArrayList<>();
    /**
     * Every skill tag received. skillTags shows at most the first 12 of them, and the skill "more"
     * action cycles the rest into view.
     */
    private List<Tag> allSkillTags = new ArrayList<>();
    /**
     * Voice tags from the server, plus results appended by handleVoiceResult. The voice container
     * and the selection callbacks treat these as kind 1.
     */
    private List<Tag> voiceTags = new ArrayList<>();
    /**
     * The visible skill window, filled from the first 12 skill tags. After loading, onMoreClicked
     * only replaces its entries with set, so its size does not change.
     */
    private List<Tag> skillTags = new ArrayList<>();
    /**
     * The tags shown in the my-tag container, capped at five by setMaxCount(5). Entries added
     * through selection callbacks are copies, so changing one does not change the source
     * container's tag.
     */
    private List<Tag> selectedTags = new ArrayList<>();
    /**
     * The baseline that updateSaveButton compares against. On the own page it holds the same Tag
     * objects as selectedTags' loaded entries; on another user's page it holds the marked
     * impression tags.
     */
    private List<Tag> originalSelectedTags = new ArrayList<>();

    //用于我的标签界面的保存按钮是否可用的判断
    private List<Tag> currentSelectedTags = new ArrayList<>();

    //用于保存新的标签
    private List<Tag> labelsToSubmit = new ArrayList<>();

    /**
     * The start index into the unselected skill pool chosen by the last skill "more" tap; -1 until
     * the first tap. A new start equal to it is moved by one.
     */
    int randomOffset = -1;

    private TopBarView topBar;
    private UnsetTagContainerLayoutNew myTagContainer;
    private UnsetTagContainerLayoutNew skillTagContainer;
    private UnsetTagContainerLayoutNew customTagContainer;
    private UnsetTagContainerLayoutNew voiceTagContainer;
    private ScrollView scrollView;
    private View loadingView;
    private View emptyView;
    private View errorView;

    private TextView countHint;

    /**
     * Used as the debug log tag when a chosen tag is removed.
     */
    public static final String TAG = SetMakingsTagsActivity.class.getSimpleName();

    /**
     * First step of Save. When labelsToSubmit (the chosen tags of type 1) is non-empty, their
     * texts go to CHECK_LABELS. Any labels the server returns are shown and saving stops; an empty
     * result goes on to submitTags.
     */
    private void submitLabels() {
        if (loading) {
            return;
        }
        // The overlay appears and the guard is set before anything else, so a second tap while the
        // check runs returns at the guard above.
        showLoading();
        loading = true;

        // With nothing to check, the guard is released before calling submitTags, because
        // submitTags returns at once while loading is true.
        if (labelsToSubmit.isEmpty()) {
            loading = false;
            submitTags();
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LivingLog.info("liuwei", "onFailure");
                if (isFinishing()) {
                    return;
                }
                loading = false;
                hideLoading();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(),
                            com.qihoo.qchat.R.string.network_disabled);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                LivingLog.info("liuwei", "onResponse");
                if (isFinishing()) {
                    return;
                }
                // Released here for the same reason: the empty-result path below calls submitTags,
                // which would otherwise see loading still set.
                loading = false;

                // Joins the returned label texts with "、". For ["a","b"] the builder holds "a、b、",
                // and the trailing separator is cut below to give "a、b".
                StringBuilder builder = new StringBuilder();

                if (response.has("data")) {
                    JSONObject datas = response.optJSONObject("data");
                    if (datas != null && datas.has("labels")) {
                        JSONArray jsLabels = datas.optJSONArray("labels");
                        if (jsLabels != null && jsLabels.length() > 0) {
                            for (int i = 0; i < jsLabels.length(); i++) {
                                builder.append(jsLabels.optString(i));
                                builder.append("、");
                            }
                        }
                    }
                }

                String bodyText = builder.toString();
                if (!TextUtils.isEmpty(bodyText) && bodyText.lastIndexOf("、") != -1) {
                    bodyText = bodyText.substring(0, bodyText.lastIndexOf("、"));
                }

                // An empty text means the server returned no labels, so the save continues;
                // otherwise the joined labels fill a toast and the overlay is hidden without
                // saving.
                if (TextUtils.isEmpty(bodyText)) {
                    submitTags();
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(com.ixvavan.kuaiya.R.string.cf_, bodyText));
                    hideLoading();
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Tags.CHECK_LABELS,
                listener);
        // Gson turns the texts into a JSON array in selectedTags order, e.g. two tags "a" and "b"
        // become ["a","b"] in the "labels" post field.
        Gson gson = new Gson();
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < labelsToSubmit.size(); i++) {
            strings.add(labelsToSubmit.get(i).text);
        }
        String json = gson.toJson(strings);
        request.addPostParameter("labels", json);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Posts a MinisizeWatchInfo with state 0 on the app event bus; openVoiceSign calls it right
     * before starting the recording screen.
     */
    private void notifyMinisizeWatch() {
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(0);
        EventBusManager.getInstance().getBus().post(info);
    }

    /**
     * Ends a successful save. On the own page it stores the new tag texts through UserUtils, posts
     * the event on the bus, reports a Flutter page result when resultId is set, and closes the
     * page.
     */
    private void finishWithResult(ChangeMakingsTag finishTag) {
        if (isSelf) {
            UserUtils.setMakingsTags(finishTag.makingsTagList);
            // When no chosen tag came back, the first three impression tags with a positive count
            // fill in, but only if there are at least three impressions. Counts 4, 0, 2 add the
            // first and third texts; with two impressions the list stays empty.
            if (finishTag.makingsTagList.isEmpty()) {
                if (impressionTags.size() >= 3) {
                    for (int j = 0; j < 3; j++) {
                        if (impressionTags.get(j).count > 0) {
                            finishTag.makingsTagList.add(impressionTags.get(j).text);
                        }
                    }
                }
                // setMakingsTags above is called with the list before this fill-in runs;
                // setEmptyTagList gets the list after it.
                UserUtils.setEmptyTagList(finishTag.makingsTagList);
            }
        }
        EventBusManager.getInstance().getBus().post(finishTag);
        // Only pages opened through launchWithResult have a resultId; they get the map {"result":
        // true} under that id.
        if (!TextUtils.isEmpty(resultId)) {
            Map map = new HashMap();
            map.put("result", true);
            FlutterBoostPlugin.onPageResult(resultId, map, null);
        }
        finish();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Compares two tag lists position by position through toSimpleTag and equals. Order counts:
     * [A, B] and [B, A] are different. The same list object, or both null, is equal; one null list
     * or different sizes give false.
     */
    private boolean isSameTagList(List<Tag> tagList, List<Tag> secondList) {
        if (tagList == secondList) {
            return true;
        }

        if (tagList != null && secondList != null && tagList.size()
                == secondList.size()) {
            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                final Object tag1 = tagList.get(i).toSimpleTag();
                final Object tag2 = secondList.get(i).toSimpleTag();
                if (!tag1.equals(tag2)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches the tags for uid and rebuilds the lists, then shows the empty, error or content
     * state. It is skipped while another request holds the loading guard, and onCreate and the
     * refresh button both call it.
     */
    private void loadTags() {
        if (loading) {
            return;
        }

        showLoadingView();
        loading = true;
        // Impression, selected, voice and full skill lists are cleared before the request, because
        // the listeners below only add to them.
        impressionTags.clear();
        selectedTags.clear();
        voiceTags.clear();
        allSkillTags.clear();
        UserUtils.clearEmptyTags();
        // The own page reads MY_LABELS, which returns impression, skill, voice and chosen lists;
        // another user's page reads OTHER_LABELS and only uses impression and chosen.
        if (isSelf) {

            JsonRequestListener listener = new JsonRequestListener() {
                @Override
                public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                    if (isFinishing()) {
                        return;
                    }
                    loading = false;
                    showErrorView();
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (isFinishing()) {
                        return;
                    }
                    loading = false;

                    if (response.has("data")) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null && data.has("labels")) {

                            JSONObject label = data.optJSONObject("labels");

                            if (label != null && label.has("impression")) {
                                JSONArray array = label.optJSONArray("impression");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            String name = object.optString("name");
                                            long count = object.optLong("count");
                                            int type = object.optInt("type");
                                            int marked = object.optInt("marked");
                                            int kind = object.optInt("kind");
                                            Tag tag = new Tag();
                                            tag.position = i;
                                            tag.edit = false;
                                            tag.selected = false;
                                            tag.text = name;
                                            tag.count = count;
                                            tag.type = type;
                                            // On the own page a marked value of 1, 2 or 3 becomes
                                            // 2 and anything else becomes 0. So a tag received
                                            // with marked 3 is stored with 2 and shown selected
                                            // just below.
                                            if (isSelf) {
                                                tag.marked = 0;
                                                tag.isMe = true;
                                                tag.isShowNumberText = true;
                                                if (marked == 1 || marked == 2 || marked == 3) {
                                                    tag.marked = 2;
                                                }
                                            } else {
                                                tag.marked = marked;
                                            }
                                            tag.kind = kind;
                                            tag.enableTagSuffixCount = true;
                                            // For own-page impressions the received count is kept
                                            // even when the tag is marked.
                                            if (tag.marked == 2 || tag.marked == 3) {
                                                tag.count = count;
                                                tag.selected = true;
                                            }
                                            impressionTags.add(tag);
                                        }
                                    }
                                }
                            }
                            // add skill list
                            if (label != null && label.has("skill")) {
                                JSONArray array = label.optJSONArray("skill");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            String name = object.optString("name");
                                            long count = object.optLong("count");
                                            int type = object.optInt("type");
                                            int marked = object.optInt("marked");
                                            int kind = object.optInt("kind");
                                            Tag tag = new Tag();
                                            tag.position = i;
                                            tag.edit = false;
                                            tag.selected = false;
                                            tag.text = name;
                                            tag.count = count;
                                            tag.type = type;
                                            if (isSelf) {
                                                tag.isMe = true;
                                                tag.marked = 0;
                                                if (marked == 1 || marked == 2 || marked == 3) {
                                                    tag.marked = 2;
                                                }
                                            } else {
                                                tag.marked = marked;
                                            }
                                            tag.kind = kind;
                                            tag.enableTagSuffixCount = true;
                                            // A marked skill tag shows one less than the received
                                            // count, e.g. 7 becomes 6.
                                            if (tag.marked == 2 || tag.marked == 3) {
                                                tag.count = count - 1;
                                                tag.selected = true;
                                            }
                                            allSkillTags.add(tag);
                                            // Only the first 12 skill tags go into the visible
                                            // window. With 20 received, positions 0..11 are shown
                                            // and 12..19 stay only in allSkillTags for the "more"
                                            // action.
                                            if (i < 12) {
                                                skillTags.add(tag);
                                            }
                                        }
                                    }
                                }
                            }

                            // add voice list
                            if (label != null && label.has("voice")) {
                                JSONArray array = label.optJSONArray("voice");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            String name = object.optString("name");
                                            long count = object.optLong("count");
                                            int type = object.optInt("type");
                                            int marked = object.optInt("marked");
                                            int kind = object.optInt("kind");
                                            Tag tag = new Tag();
                                            tag.position = i;
                                            tag.edit = false;
                                            tag.selected = false;
                                            tag.text = name;
                                            tag.count = count;
                                            tag.type = type;
                                            if (isSelf) {
                                                tag.isMe = true;
                                                tag.marked = 0;
                                                if (marked == 1 || marked == 2 || marked == 3) {
                                                    tag.marked = 2;
                                                }
                                            } else {
                                                tag.marked = marked;
                                            }
                                            tag.kind = kind;
                                            tag.enableTagSuffixCount = true;
                                            if (tag.marked == 2 || tag.marked == 3) {
                                                tag.count = count - 1;
                                                tag.selected = true;
                                            }
                                            voiceTags.add(tag);
                                        }
                                    }
                                } else {
                                    // Reached when "voice" is present but is an empty array or not
                                    // an array; the voice container's hint text then changes.
                                    voiceTagContainer.hintView.setText("立即鉴定");
                                }
                            }

                            // add selected list
                            if (label != null && label.has("selected")) {
                                JSONArray array = label.optJSONArray("selected");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            Tag stringTag = new Tag();
                                            stringTag.position = i;
                                            stringTag.edit = false;
                                            stringTag.selected = true;
                                            stringTag.text = object.optString("name");
                                            stringTag.kind = object.optInt("kind");
                                            // The same Tag object goes into both the baseline and
                                            // selectedTags, so the flag set on the next line shows
                                            // up in both lists.
                                            originalSelectedTags.add(stringTag);
                                            stringTag.isSelectedListItem = true;
                                            selectedTags.add(stringTag);
                                        }
                                    }
                                    // TagManager's first index takes the number of chosen tags,
                                    // and its first flag turns true when any chosen tag has kind
                                    // 1, the kind the voice callbacks use.
                                    TagManager tagManager = TagManager.instance;
                                    tagManager.setFirstIndex(selectedTags.size());
                                    tagManager.setFirstFlag(false);
                                    for (int i = 0; i < selectedTags.size(); i++) {
                                        if (selectedTags.get(i).kind == 1) {
                                            TagManager.instance.setFirstFlag(true);
                                            break;
                                        }
                                    }
                                    // The count label is formatted with the chosen count and the
                                    // limit 5.
                                    myTagContainer.countView.setText(StringUtils.getString(
                                            com.ixvavan.kuaiya.R.string.cfk, selectedTags.size(), 5));
                                } else {
                                    // With no chosen tags, the ai_ view inside the my-tag
                                    // container is shown; refreshSelectedTags toggles the same
                                    // view later.
                                    myTagContainer.findViewById(com.ixvavan.kuaiya.R.id.ai_).setVisibility(
                                            View.VISIBLE);
                                }
                            }


                            // impressionLimit from the server is kept as TagManager's second
                            // index.
                            if (label != null && label.has("impressionLimit")) {
                                int impressionLimit = label.optInt("impressionLimit");
                                TagManager.instance.setSecondIndex(impressionLimit);
                            }
                        }
                    }

                    // The empty view appears only when all four lists came back empty; otherwise
                    // the content is shown and the containers are bound.
                    if (impressionTags.isEmpty() && voiceTags.isEmpty() && allSkillTags.isEmpty()
                            && selectedTags.isEmpty()) {
                        showEmptyView();
                    } else {
                        showContent();
                        bindTagLists();
                    }

                }
            };
            HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.MY_LABELS, listener);
            request.addGetParameter("uid", uid);
            request.setRetry(false);
            HttpClient.addRequest(request);
        } else {
            JsonRequestListener listener = new JsonRequestListener() {
                @Override
                public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                    if (isFinishing()) {
                        return;
                    }
                    loading = false;
                    showErrorView();
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (isFinishing()) {
                        return;
                    }
                    loading = false;

                    if (response.has("data")) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null && data.has("labels")) {

                            JSONObject label = data.optJSONObject("labels");

                            if (label != null && label.has("impression")) {
                                JSONArray array = label.optJSONArray("impression");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            String name = object.optString("name");
                                            long count = object.optLong("count");
                                            int type = object.optInt("type");
                                            int marked = object.optInt("marked");
                                            int kind = object.optInt("kind");
                                            Tag tag = new Tag();
                                            tag.position = i;
                                            tag.edit = false;
                                            tag.selected = false;
                                            tag.text = name;
                                            tag.count = count;
                                            tag.type = type;
                                            // isSelf is false on this path, so the marked value is
                                            // kept as received.
                                            if (isSelf) {
                                                tag.marked = 0;
                                                tag.isMe = true;
                                                tag.isShowNumberText = true;
                                                if (marked == 1 || marked == 2 || marked == 3) {
                                                    tag.marked = 2;
                                                }
                                            } else {
                                                tag.marked = marked;
                                            }

                                            tag.kind = kind;
                                            tag.enableTagSuffixCount = true;
                                            // An impression this viewer already marked (2 or 3)
                                            // shows count minus one, e.g. 5 becomes 4, starts
                                            // selected, and is added both to the baseline and to
                                            // TagManager's second list as the same object. This
                                            // keeps the two lists equal until the viewer changes a
                                            // selection.
                                            if (tag.marked == 2 || tag.marked == 3) {
                                                tag.count = count - 1;
                                                tag.selected = true;
                                                originalSelectedTags.add(tag);
                                                TagManager.instance.getSecondList().add(tag);
                                            }
                                            impressionTags.add(tag);
                                        }
                                    }
                                }
                            }

                            // add selected list
                            if (label != null && label.has("selected")) {
                                JSONArray array = label.optJSONArray("selected");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            Tag stringTag = new Tag();
                                            stringTag.position = i;
                                            stringTag.edit = false;
                                            stringTag.selected = true;
                                            stringTag.text = object.optString("name");
                                            stringTag.kind = object.optInt("kind");
                                            stringTag.isSelectedListItem = true;
                                            selectedTags.add(stringTag);

                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (impressionTags.isEmpty() && voiceTags.isEmpty() && allSkillTags.isEmpty()
                            && selectedTags.isEmpty()) {
                        showEmptyView();
                    } else {
                        showContent();
                        bindTagLists();
                    }
                }
            };
            HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.OTHER_LABELS, listener);
            request.addGetParameter("uid", uid);
            request.setRetry(false);
            HttpClient.addRequest(request);
        }

    }

    /**
     * Puts the four lists into their containers. Only the my-tag container gets true as the second
     * setTags argument. On another user's page the voice and skill sections are hidden, and the
     * chosen section is hidden too when that user has none.
     */
    private void bindTagLists() {
        if (!isSelf) {
            voiceTagContainer.setVisibility(View.GONE);
            skillTagContainer.setVisibility(View.GONE);
            if (selectedTags.isEmpty()) {
                myTagContainer.setVisibility(View.GONE);
            }
        }

        myTagContainer.setTags(selectedTags, true);
        voiceTagContainer.setTags(voiceTags, false);
        skillTagContainer.setTags(skillTags, false);
        customTagContainer.setTags(impressionTags, false);
    }

    /**
     * Posts the tags in TagManager's first list to ADD_CUSTOM_LABEL. onEventMainThread calls it
     * when a Tag event arrives while that list is non-empty.
     */
    private void saveCustomTags() {
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                loading = false;
                // The first list is cleared only after a successful save, so a later Tag event
                // does not send the same custom tags again; after a failure they remain and are
                // sent on the next event.
                TagManager.instance.getFirstList().clear();
                ToastUtils.showToastRes(BaseApplication.getContext(),
                        com.ixvavan.kuaiya.R.string.c5z);
                EventAgentWrapper.onEvent(SetMakingsTagsActivity.this, "tag_content_success", "page", from);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                loading = false;
                LivingLog.info("liuwei", "SetMy--onFailure");
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(),
                            com.qihoo.qchat.R.string.network_disabled);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1,
                HttpConstant.Tags.ADD_CUSTOM_LABEL, listener);
        // Each tag becomes an object with its name quoted by JSONObject.quote and its kind as a
        // quoted string, joined by commas with no surrounding brackets. Tags ("a", 0) and ("b", 1)
        // give {"name":"a","kind":"0"},{"name":"b","kind":"1"}.
        StringBuilder builder = new StringBuilder();
        List<Tag> secondList = TagManager.instance.getFirstList();
        if (!secondList.isEmpty()) {
            for (int i = 0; i < secondList.size(); i++) {
                String name = secondList.get(i).text;
                int kind = secondList.get(i).kind;
                builder.append("{");
                builder.append("\"");
                builder.append("name");
                builder.append("\"");
                builder.append(":");
                builder.append(JSONObject.quote(name));
                builder.append(",");
                builder.append("\"");
                builder.append("kind");
                builder.append("\"");
                builder.append(":");
                builder.append("\"");
                builder.append(kind);
                builder.append("\"");
                builder.append("}");
                if (i < secondList.size() - 1) {
                    builder.append(",");
                }
            }
        }
        // The "label" field is left out when the first list is empty; uid and roomid are always
        // posted, and roomid can be null.
        if (!TextUtils.isEmpty(builder.toString())) {
            request.addPostParameter("label", builder.toString());
        }
        request.addPostParameter("uid", uid);
        request.addPostParameter("roomid", roomId);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Runs the final save for either page type. It returns while another request holds the guard
     * and sets the guard before the request is built.
     */
    private void submitTags() {
        if (loading) {
            return;
        }

        loading = true;
        if (isSelf) {
            submitMyTags();
        } else {
            submitOtherTags();
        }
    }

    /**
     * Posts selectedTags to SAVE_MY_LABELS. On success the first three non-empty tag texts are
     * passed to finishWithResult, then a toast and a success event follow.
     */
    private void submitMyTags() {
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                loading = false;
                LivingLog.info("liuwei", "SetMy--onResponse");
                //change My tags success
                ChangeMakingsTag finishTag = new ChangeMakingsTag(ChangeMakingsTag.TYPE_ME);
                List<String> strings = new ArrayList<String>();
                // The loop stops after index 2, so blank texts reduce the result: chosen texts
                // "a", "", "b", "c" give ["a", "b"].
                for (int i = 0; i < selectedTags.size() && i < 3; i++) {
                    String string = selectedTags.get(i).text;
                    if (!TextUtils.isEmpty(string)) {
                        strings.add(string);
                    }
                }
                finishTag.makingsTagList = strings;
                finishTag.uid = uid;
                finishWithResult(finishTag);

                ToastUtils.showToastRes(BaseApplication.getContext(),
                        com.ixvavan.kuaiya.R.string.c5z);

                EventAgentWrapper.onEvent(SetMakingsTagsActivity.this, "tag_content_success", "page", from);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                loading = false;
                LivingLog.info("liuwei", "SetMy--onFailure");
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(),
                            com.qihoo.qchat.R.string.network_disabled);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Tags.SAVE_MY_LABELS,
                listener);
        // Builds a JSON array of {"name", "kind"} objects, with names escaped by JSONObject.quote
        // and kinds as quoted strings. One tag ("a", 1) gives [{"name":"a","kind":"1"}]. With no
        // chosen tags the "labels" field is not posted at all.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedTags.size(); i++) {
            String name = selectedTags.get(i).text;
            int kind = selectedTags.get(i).kind;
            builder.append("{");
            builder.append("\"");
            builder.append("name");
            builder.append("\"");
            builder.append(":");
            builder.append(JSONObject.quote(name));
            builder.append(",");
            builder.append("\"");
            builder.append("kind");
            builder.append("\"");
            builder.append(":");
            builder.append("\"");
            builder.append(kind);
            builder.append("\"");
            builder.append("}");
            if (i < selectedTags.size() - 1) {
                builder.append(",");
            }
        }
        if (!TextUtils.isEmpty(builder.toString())) {
            request.addPostParameter("labels", "[" + builder.toString() + "]");
        }
        request.addPostParameter("uid", uid);
        request.addPostParameter("roomid", roomId);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Posts the texts in TagManager's second list, the impressions this viewer has marked, to
     * MARK_LABELS. On success the first three non-empty labels in the response go to
     * finishWithResult.
     */
    private void submitOtherTags() {
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                loading = false;
                LivingLog.info("liuwei", "SetOther--onResponse");
                //change others tags success
                ChangeMakingsTag tag = new ChangeMakingsTag(
                        isSelf ? ChangeMakingsTag.TYPE_ME : ChangeMakingsTag.TYPE_OTHER);
                List<String> strings = new ArrayList<String>();
                if (json != null && json.has("data")) {
                    JSONObject datas = json.optJSONObject("data");
                    if (datas != null && datas.has("labels")) {
                        JSONArray jsLabels = datas.optJSONArray("labels");
                        if (jsLabels != null && jsLabels.length() > 0) {
                            // Only the first three response labels are read, and empty strings
                            // among them are dropped.
                            for (int i = 0; i < jsLabels.length() && i < 3; i++) {
                                String string = jsLabels.optString(i);
                                if (!TextUtils.isEmpty(string)) {
                                    strings.add(string);
                                }
                            }
                        }
                    }
                }
                tag.makingsTagList = strings;
                tag.uid = uid;
                finishWithResult(tag);

                ToastUtils.showToastRes(BaseApplication.getContext(),
                        com.ixvavan.kuaiya.R.string.c5z);
                EventAgentWrapper.onEvent(SetMakingsTagsActivity.this, "tag_content_success", "page", from);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                loading = false;
                LivingLog.info("liuwei", "SetMy--onFailure");
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(),
                            com.qihoo.qchat.R.string.network_disabled);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1,
                HttpConstant.Tags.MARK_LABELS, listener);
        // Texts are quoted with JSONObject.quote and wrapped in brackets, e.g. "a" and "b" become
        // ["a","b"]. With an empty second list the "labels" field is left out.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < TagManager.instance.getSecondList().size(); i++) {
            Tag stringTag = TagManager.instance.getSecondList().get(i);
            String text = stringTag.text;
            stringBuffer.append(JSONObject.quote(text));

            if (i < TagManager.instance.getSecondList().size() - 1) {
                stringBuffer.append(",");
            }
        }
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            request.addPostParameter("labels", "[" + stringBuffer.toString() + "]");
        }
        request.addPostParameter("uid", uid);
        request.addPostParameter("roomid", roomId);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Asks before leaving with unsaved changes. "去保存" only closes the dialog so the user stays on
     * the page; "放弃" finishes the page without saving.
     */
    private void showDiscardDialog() {
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent("内容尚未保存，确定放弃？");
        dialog.setCancelText("去保存");
        dialog.setOkText("放弃");
        dialog.cancelButton.setTextColor(Color.parseColor("#666666"));
        dialog.okButton.setTextColor(Color.parseColor("#666666"));

        // Touching outside does not dismiss it, so the user has to choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelVisible(true);
        dialog.setTitleVisible(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                finish();
            }

            @Override
            public void Trigger(@Nullable Object obj) {
            }
        });

        dialog.show();
    }

    /**
     * The empty state also hides Save and turns the top bar white. The same happens in the loading
     * and error states, so onBackPressed never shows the dialog there.
     */
    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        topBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
    }

    /**
     * The full loading state hides the content and Save. showLoading below only shows the overlay
     * on top of the content during a save.
     */
    private void showLoadingView() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        topBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the page for uid with no room, source or result id.
     */
    public static void launch(Context context, String uid) {
        launchWithExtras(context, uid, null, null);
    }

    /** The profile pages' name for launch. */
    public static void start(Context context, String uid) {
        launch(context, uid);
    }

    /** The live pages' name for launchWithExtras. */
    public static void start(Context context, String uid, String roomid, String from) {
        launchWithExtras(context, uid, roomid, from);
    }

    /**
     * Without a login token it opens the login screen instead. An Activity context uses
     * ActivityJumpUtils; any other context starts LoginAndRegisterActivity with an empty intent.
     */
    public static void launchWithExtras(final Context context, String uid, String roomid, String from) {
        if (!UserUtilsLite.hasToken()) {
            if (context instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
            } else {
                LoginAndRegisterActivity.startFromContext(context, new Intent());
            }
            return;
        }
        Intent intent = new Intent(context, SetMakingsTagsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", uid);
        if (!TextUtils.isEmpty(roomid)) {
            intent.putExtra("roomid", roomid);
        }
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the page so finishWithResult reports the save under resultId. When no token exists it
     * casts context to Activity, so callers must pass an Activity.
     */
    public static void launchWithResult(final Context context, String uid, String resultId) {
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) context);
            return;
        }
        Intent intent = new Intent(context, SetMakingsTagsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", uid);
        intent.putExtra("resultId", resultId);
        context.startActivity(intent);
    }

    /**
     * Redraws the chosen section after any change to selectedTags, then updates TagManager's first
     * index and flag and the "n of 5" count. Only the own page toggles the ai_ view and re-checks
     * the Save button here.
     */
    private void refreshSelectedTags() {
        if (isSelf) {
            if (selectedTags.size() == 0) {
                myTagContainer.findViewById(com.ixvavan.kuaiya.R.id.ai_).setVisibility(View.VISIBLE);
            } else {
                myTagContainer.findViewById(com.ixvavan.kuaiya.R.id.ai_).setVisibility(View.GONE);
            }
            updateSaveButton();
        }
        myTagContainer.setTags(selectedTags, true);

        TagManager tagManager = TagManager.instance;
        tagManager.setFirstIndex(selectedTags.size());
        tagManager.setFirstFlag(false);
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).kind == 1) {
                TagManager.instance.setFirstFlag(true);
                break;
            }
        }
        myTagContainer.countView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cfk,
                selectedTags.size(), 5));
    }

    /**
     * Redraws the skill window after onMoreClicked replaces its entries.
     */
    private void refreshSkillTags() {
        skillTagContainer.setTags(skillTags, false);
    }

    private void refreshVoiceTags() {
        voiceTagContainer.setTags(voiceTags, false);
    }

    /**
     * Redraws a single voice item at the given index instead of the whole list.
     */
    private void updateVoiceTag(Tag tags, int position) {
        voiceTagContainer.onItemSelected(tags, position);
    }

    /**
     * Decides whether Save is enabled, and on the own page also rebuilds currentSelectedTags and
     * labelsToSubmit from selectedTags. Both refreshSelectedTags and Tag events call it.
     */
    private void updateSaveButton() {

        if (!voiceTags.isEmpty()) {
            voiceTagContainer.hintView.setText("重新鉴定");
        }

        //检查选中标签列表的各项标签是否有改动，有改动时保存按钮可用，反之不可用
        boolean hasChanges;
        if (isSelf) {
            currentSelectedTags.clear();
            for (int i = 0; i < selectedTags.size(); i++) {
                currentSelectedTags.add(selectedTags.get(i));
            }
            // Only chosen tags of type 1 are collected for the CHECK_LABELS request in
            // submitLabels; with none of them, Save goes straight to submitTags.
            labelsToSubmit.clear();
            if (!selectedTags.isEmpty()) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (selectedTags.get(i).type == 1) {
                        labelsToSubmit.add(selectedTags.get(i));
                    }
                }
            }

            // For example, a baseline [A, B] against a current [A] differs in size, so Save is
            // enabled; going back to [A, B] in the same order disables it again.
            hasChanges = !isSameTagList(originalSelectedTags, currentSelectedTags);
        } else {
            // On another user's page the baseline and the second list start out with the same
            // marked impression tags, so Save stays disabled until a selection changes.
            hasChanges = !isSameTagList(originalSelectedTags, TagManager.instance.getSecondList());
        }
        topBar.rightButton.setEnabled(hasChanges);

    }

    /**
     * Applies a voice result delivered as a Tag event. What happens depends on whether the five
     * chosen slots are full and whether a kind-1 tag is already chosen; contains and indexOf use
     * Tag's equals.
     */
    private void handleVoiceResult(Tag voiceTag) {
        Boolean tagOneExists = false;
        int index = -1;
        // After this loop, index holds the last kind-1 position in selectedTags, or -1 when there
        // is none.
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).kind == 1) {
                tagOneExists = true;
                index = i;
            }
        }

        voiceTag.isMe = true;
        // With five chosen and no kind-1 tag there is no free slot, so a new result is only
        // appended to the voice list, unselected.
        if (selectedTags.size() == 5 && tagOneExists == false) {
            if (!voiceTags.contains(voiceTag)) {
                voiceTag.position = voiceTags.size();
                voiceTags.add(voiceTag);
                refreshVoiceTags();
            }
        } else if (selectedTags.size() <= 5 && tagOneExists == true) {
            if (!voiceTags.contains(voiceTag)) {
                //取消之前选中
                for (int i = 0; i < voiceTags.size(); i++) {
                    if (voiceTags.get(i).selected) {
                        voiceTags.get(i).selected = false;
                    }
                }
                voiceTag.selected = true;
                voiceTag.marked = 2;
                voiceTag.position = voiceTags.size();
                voiceTags.add(voiceTag);
                refreshVoiceTags();
            } else {
                voiceTag.marked = 2;
                voiceTag.selected = true;
                updateVoiceTag(voiceTag, voiceTags.indexOf(voiceTag));
            }

            Tag copyVoiceTag = new Tag(voiceTag);
            selectedTags.remove(index);
            selectedTags.add(index, copyVoiceTag);
            refreshSelectedTags();
        } else if (selectedTags.size() < 5 && tagOneExists == false) {
            if (!voiceTags.contains(voiceTag)) {
                voiceTag.selected = true;
                voiceTag.marked = 2;
                voiceTag.position = voiceTags.size();
                voiceTags.add(voiceTag);
                refreshVoiceTags();

            } else {
                // The element stored in voiceTags may be a different object that only equals
                // voiceTag, so both are marked.
                voiceTags.get(voiceTags.indexOf(voiceTag)).marked = 2;
                voiceTags.get(voiceTags.indexOf(voiceTag)).selected = true;
                voiceTag.marked = 2;
                voiceTag.selected = true;
                refreshVoiceTags();
            }
            Tag copyVoiceTag = new Tag(voiceTag);
            selectedTags.add(copyVoiceTag);
            refreshSelectedTags();
        }
    }

    /**
     * Finds the views and sets up the four containers and their listeners. It runs after
     * setContentView and after isSelf is known, because titles, hints and visible sections depend
     * on isSelf.
     */
    private void initView() {
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view);
        findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        scrollView = findViewById(com.ixvavan.kuaiya.R.id.dbe);
        topBar = findViewById(com.qihoo.qchatkit.R.id.top_bar);
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.save));
        // Save starts disabled; only updateSaveButton enables it once the selection differs from
        // the baseline.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(this);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setTextColor(getResources().getColorStateList(com.ixvavan.kuaiya.R.color.a6y));
        // The bar is transparent while content shows; the loading, empty and error states switch
        // it to white.
        topBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.transparent));
        topBar.bottomLine.setVisibility(View.VISIBLE);

        myTagContainer = findViewById(com.ixvavan.kuaiya.R.id.c8f);
        myTagContainer.setMaxCount(5);
        myTagContainer.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cer));
        myTagContainer.setDialogOffset(4, 0);
        // Called when a tag is removed from the chosen section. It unselects the tag in its source
        // container, then removes the matching entry from selectedTags.
        myTagContainer.setUpdateListener(new UnsetTagContainerLayoutNew.UpdateListListener() {
            @Override
            public void onTagUpdated(Tag tag) {
                // kind is set only when the tag is found in a source list whose kind also matches:
                // 2 for skill, 1 for voice, 0 for impression.
                int kind = -1;
                if (skillTags.contains(tag) && tag.kind == 2) {
                    skillTagContainer.tagView.unselectTag(tag);
                    skillTags.get(skillTags.indexOf(tag)).selected = false;
                    kind = 2;
                } else if (voiceTags.contains(tag) && tag.kind == 1) {
                    voiceTagContainer.tagView.unselectTag(tag);
                    voiceTags.get(voiceTags.indexOf(tag)).selected = false;
                    kind = 1;
                } else if (impressionTags.contains(tag) && tag.kind == 0) {
                    customTagContainer.tagView.unselectTag(tag);
                    impressionTags.get(impressionTags.indexOf(tag)).selected = false;
                    kind = 0;
                }

                // The last matching index wins. When kind stayed -1, for example for a tag loaded
                // from the "selected" array that no source list holds, the match is by text alone.
                int i = -1;
                if (!selectedTags.isEmpty()) {
                    for (int k = 0; k < selectedTags.size(); k++) {
                        if (selectedTags.get(k).kind == kind
                                && selectedTags.get(k).text.equals(tag.text)) {
                            i = k;
                        }
                        if (-1 == kind
                                && selectedTags.get(k).text.equals(tag.text)) {
                            i = k;
                        }
                    }
                }
                LivingLog.debug(TAG, "tag remove" + i);
                if (i != -1) {
                    selectedTags.remove(i);
                }

                refreshSelectedTags();
            }

            @Override
            public void onTagSelectionChanged(Tag stringTag, int position, int action) {

            }

            @Override
            public void onMoreClicked() {

            }
        });

        voiceTagContainer = findViewById(com.ixvavan.kuaiya.R.id.c8i);
        // The voice container allows one selection; the select callback below also keeps
        // selectedTags to one kind-1 entry.
        voiceTagContainer.setMaxCount(1);
        voiceTagContainer.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ceu));
        // Only the own page shows the voice "more" row, which starts a new voice check through
        // onMoreClicked.
        if (isSelf) {
            voiceTagContainer.moreLayout.setVisibility(View.VISIBLE);
            voiceTagContainer.hintView.setText("重新鉴定");
        }

        voiceTagContainer.setDialogOffset(4, 0);
        voiceTagContainer.countView.setVisibility(View.GONE);

        voiceTagContainer.setUpdateListener(new UnsetTagContainerLayoutNew.UpdateListListener() {
            @Override
            public void onTagSelectionChanged(Tag stringTag, int position, int action) {
                // Selecting a voice tag puts a copy in the slot of the existing kind-1 entry, or
                // appends it when there is none, so the chosen list never holds two voice tags
                // from here.
                if (action == UnsetTagContainerLayoutNew.selectAction) {
                    int tagOneIndex = -1;
                    for (int i = 0; i < selectedTags.size(); i++) {
                        if (selectedTags.get(i).kind == 1) {
                            tagOneIndex = i;
                        }
                    }
                    Tag stringTag1 = new Tag(stringTag);
                    stringTag1.isSelectedListItem = true;
                    if (tagOneIndex != -1) {
                        selectedTags.set(tagOneIndex, stringTag1);
                    } else {
                        selectedTags.add(stringTag1);
                    }
                    refreshSelectedTags();

                } else if (action == UnsetTagContainerLayoutNew.deselectAction) {
                    // Deselecting removes the last kind-1 chosen entry with the same text; if none
                    // matches, the list is unchanged but still redrawn.
                    Tag stringTag1 = new Tag(stringTag);
                    int i = -1;
                    for (int k = 0; k < selectedTags.size(); k++) {
                        if (selectedTags.get(k).kind == 1
                                && selectedTags.get(k).text.equals(stringTag.text)) {
                            i = k;
                        }
                    }
                    if (i != -1) {
                        selectedTags.remove(i);
                    }
                    refreshSelectedTags();
                }
            }

            @Override
            public void onTagUpdated(Tag tag) {

            }

            @Override
            public void onMoreClicked() {
                // Logs the event, then asks the server whether voice checks are still allowed
                // today before opening the recorder.
                EventAgentWrapper.onEvent(SetMakingsTagsActivity.this.getBaseContext(), "biaoqianguangchang_chongxinshengjian");
                openVoiceSign();
            }

        });

        skillTagContainer = findViewById(com.ixvavan.kuaiya.R.id.c8g);
        skillTagContainer.setMaxCount(3);
        skillTagContainer.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ces));
        skillTagContainer.countView.setVisibility(View.GONE);
        if (isSelf) {
            skillTagContainer.moreLayout.setVisibility(View.VISIBLE);
        }
        skillTagContainer.setDialogOffset(4, 0);
        skillTagContainer.setUpdateListener(new UnsetTagContainerLayoutNew.UpdateListListener() {
            @Override
            public void onTagSelectionChanged(Tag stringTag, int position, int action) {
                // A selected skill tag is appended to the chosen list as a copy; deselecting
                // removes the last kind-2 entry with the same text.
                if (action == UnsetTagContainerLayoutNew.selectAction) {
                    Tag stringTag1 = new Tag(stringTag);
                    stringTag1.isSelectedListItem = true;
                    selectedTags.add(stringTag1);
                    refreshSelectedTags();
                } else if (action == UnsetTagContainerLayoutNew.deselectAction) {
                    Tag stringTag1 = new Tag(stringTag);
                    int i = -1;
                    for (int k = 0; k < selectedTags.size(); k++) {
                        if (selectedTags.get(k).kind == 2
                                && selectedTags.get(k).text.equals(stringTag.text)) {
                            i = k;
                        }
                    }
                    if (i != -1) {
                        selectedTags.remove(i);
                    }
                    refreshSelectedTags();
                }
            }

            @Override
            public void onTagUpdated(Tag tag) {

            }

            @Override
            public void onMoreClicked() {
                // Swaps the unselected part of the 12-tag skill window for another run of
                // unselected skills. Selected tags in the window stay in front, and nothing
                // happens with 12 skill tags or fewer.
                List<Tag> cutSelectedTag = new ArrayList<>();
                List<Tag> cutOriginTag = new ArrayList<>();
                if (allSkillTags.size() > 12) {
                    int cutTagIndex = 0;
                    for (int i = 0; i < skillTags.size(); i++) {
                        Tag tag = new Tag(skillTags.get(i));
                        if (skillTags.get(i).selected) {
                            cutSelectedTag.add(tag);
                        }
                    }
                    // The pool holds every unselected skill tag that is not equal to a selected
                    // one in the window, as copies, in server order.
                    for (int i = 0; i < allSkillTags.size(); i++) {
                        Tag tag = new Tag(allSkillTags.get(i));
                        if (!allSkillTags.get(i).selected
                                && !cutSelectedTag.contains(allSkillTags.get(i))) {
                            cutOriginTag.add(tag);
                        }
                    }

                    cutTagIndex = cutSelectedTag.size();

                    // pick a random start among the unselected tags, avoiding the previous one
                    Random random = new Random();
                    int tempRandomOffset = cutOriginTag.size()
                            - (12 - cutTagIndex);
                    // The random start must leave room to fill the slots after the selected ones:
                    // with 20 unselected and 4 selected, 20 - (12 - 4) = 12, so the start lies in
                    // 0..11 and the last index read is 11 + 7 = 18. nextInt throws when this bound
                    // is zero or negative, so without more unselected tags than free slots the
                    // shown tags stay as they are.
                    if (tempRandomOffset <= 0) {
                        return;
                    }
                    int numRandom = random.nextInt(tempRandomOffset);

                    // A start equal to the previous tap's start is moved by one, so two taps in a
                    // row show different windows.
                    if (numRandom == randomOffset) {
                        if (numRandom == tempRandomOffset) {
                            numRandom--;
                        } else {
                            numRandom++;
                        }
                    }
                    randomOffset = numRandom;

                    // Selected copies fill the first slots, then pool entries run on from the
                    // start. With 4 selected and start 5, slots 4..11 get pool entries 5..12.
                    for (int i = 0; i < cutTagIndex; i++) {
                        skillTags.set(i, cutSelectedTag.get(i));
                    }
                    for (int i = cutTagIndex; i < skillTags.size(); i++, numRandom++) {
                        skillTags.set(i, cutOriginTag.get(numRandom));
                    }
                    refreshSkillTags();
                }

            }
        });

        customTagContainer = findViewById(com.ixvavan.kuaiya.R.id.c8e);
        customTagContainer.setMaxCount(3);
        customTagContainer.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ceq));
        customTagContainer.countView.setVisibility(View.GONE);
        if (isSelf) {
            customTagContainer.moreLayout.setVisibility(View.VISIBLE);
            customTagContainer.arrowIcon.setVisibility(View.VISIBLE);
            customTagContainer.hintView.setText("自定义标签");
        }
        // On the own page impression selections edit selectedTags, matched on kind 0. On another
        // user's page they edit TagManager's second list, which submitOtherTags sends and
        // updateSaveButton compares.
        customTagContainer.setUpdateListener(new UnsetTagContainerLayoutNew.UpdateListListener() {
            @Override
            public void onTagSelectionChanged(Tag stringTag, int position, int action) {
                if (isSelf) {
                    if (action == UnsetTagContainerLayoutNew.selectAction) {
                        Tag stringTag1 = new Tag(stringTag);
                        stringTag1.isSelectedListItem = true;
                        selectedTags.add(stringTag1);
                        refreshSelectedTags();

                    } else if (action == UnsetTagContainerLayoutNew.deselectAction) {
                        Tag stringTag1 = new Tag(stringTag);
                        int i = -1;
                        for (int k = 0; k < selectedTags.size(); k++) {
                            if (selectedTags.get(k).kind == 0
                                    && selectedTags.get(k).text.equals(stringTag.text)) {
                                i = k;
                            }
                        }
                        if (i != -1) {
                            selectedTags.remove(i);
                        }
                        refreshSelectedTags();
                    }
                } else {
                    if (action == UnsetTagContainerLayoutNew.selectAction) {
                        Tag stringTag1 = new Tag(stringTag);
                        stringTag1.isSelectedListItem = true;
                        TagManager.instance.getSecondList().add(stringTag1);
                    } else if (action == UnsetTagContainerLayoutNew.deselectAction) {
                        Tag stringTag1 = new Tag(stringTag);
                        // The removal goes through Tag's equals on a fresh copy, so it removes the
                        // first entry equal to the deselected tag rather than a particular object.
                        TagManager.instance.getSecondList().remove(stringTag1);
                    }
                }

            }

            @Override
            public void onTagUpdated(Tag tag) {

            }

            @Override
            public void onMoreClicked() {
                // The own page's "more" row opens the container's dialog for entering a custom
                // tag.
                customTagContainer.showEditDialog();
            }
        });

        customTagContainer.setDialogOffset(4, 0);

        countHint = findViewById(com.ixvavan.kuaiya.R.id.dnm);
        String title = StringUtils.getString(com.ixvavan.kuaiya.R.string.ap0);
        // The own page uses the cfd title and shows the c8h view; another user's page relabels the
        // impression and chosen sections, hides their counts and hides c8h.
        if (isSelf) {
            title = StringUtils.getString(com.ixvavan.kuaiya.R.string.cfd);
            customTagContainer.titleView.setVisibility(View.VISIBLE);
            customTagContainer.countView.setVisibility(View.GONE);
            countHint.setVisibility(View.GONE);
            findViewById(com.ixvavan.kuaiya.R.id.c8h).setVisibility(View.VISIBLE);
        } else {
            customTagContainer.titleView.setText("选择对主播的印象");
            customTagContainer.titleView.setVisibility(View.VISIBLE);
            customTagContainer.countView.setVisibility(View.GONE);
            myTagContainer.titleView.setText("TA的标签");
            myTagContainer.countView.setVisibility(View.GONE);
            countHint.setVisibility(View.GONE);
            findViewById(com.ixvavan.kuaiya.R.id.c8h).setVisibility(View.GONE);
        }
        topBar.titleView.setText(title);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        topBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
    }

    /**
     * Asks CHECK_LIMIT for the "audio_analyze" scene. If the day's limit has not been reached, it
     * opens UserRecordVoiceSignActivity; otherwise, or when the request fails, it shows a toast.
     */
    private void openVoiceSign() {
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                JSONObject jsonObject = json.optJSONObject("data");
                Boolean limited = jsonObject.optBoolean("limited");
                // Before the recorder opens, notifyMinisizeWatch posts its state-0 event; the
                // extras tell the recorder it was started from this tag page.
                if (!limited) {
                    notifyMinisizeWatch();
                    Intent intent = new Intent(getBaseContext(), UserRecordVoiceSignActivity.class);
                    intent.putExtra("isSchema", false);
                    intent.putExtra("status", 0);
                    intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getTagPageFrom());
                    intent.putExtra("reportScene", VoiceSignViewModel.Companion.getSceneAudioAnalyze());
                    startActivity(intent);
                } else {
                    ToastUtils.showCustomToast(SetMakingsTagsActivity.this, "今日声鉴次数已用完，请明天再试", false);
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showCustomToast(SetMakingsTagsActivity.this,
                        getResources().getString(com.ixvavan.kuaiya.R.string.yv), false);
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.AudioAnalyze.CHECK_LIMIT,
                listener);
        request.addGetParameter("scene", "audio_analyze");
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Shows the tag content and the Save button, and returns the bar to transparent.
     */
    public void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.transparent));
    }

    /**
     * Save is enabled and visible only when the selection differs from the baseline with content
     * on screen. In that case the discard dialog appears; otherwise back leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (topBar.rightButton.isEnabled() && topBar.rightButton.isShown()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The left button goes through onBackPressed, so it also gets the discard check; the right
        // button starts the save chain.
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                submitLabels();
                break;
            case com.qihoo.qchatkit.R.id.refresh_btn:
                // Refresh shows the full loading state and reloads; if a request is already
                // running, loadTags returns without starting another.
                showLoadingView();
                loadTags();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the launch extras, decides isSelf and then builds the page. initView needs isSelf, and
     * loadTags needs the views that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }

        // Any failure while reading extras leaves the remaining fields at their defaults: uid and
        // roomId null, and from as its initial "".
        try {
            uid = getIntent().getStringExtra("uid");
            roomId = getIntent().getStringExtra("roomid");
            from = getIntent().getStringExtra("from");
            resultId = getIntent().getStringExtra("resultId");
        } catch (Exception e) {
        }

        // TagManager's second flag is set only for the own page; onDestroy resets TagManager so
        // the next page starts from its defaults.
        if (TextUtils.equals(UserUtilsLite.getUid(), uid)) {
            isSelf = true;
            TagManager.instance.setSecondFlag(true);
            EventAgentWrapper.onEvent(SetMakingsTagsActivity.this.getBaseContext(), "biaoqianyezijikanziji");
        } else {
            EventAgentWrapper.onEvent(SetMakingsTagsActivity.this.getBaseContext(), "biaoqianyekantaren");
        }
        setContentView(com.ixvavan.kuaiya.R.layout.ew);

        initView();
        loadTags();
    }

    /**
     * TagManager is a singleton that outlives the page, so its lists, indices and flags are reset
     * here; the bus registration from onCreate is removed too.
     */
    @Override
    protected void onDestroy() {
        TagManager.instance.reset();
        super.onDestroy();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    /**
     * Tag events arrive on the main thread, so the handlers can update views directly. Voice
     * results go to handleVoiceResult; any other Tag saves pending custom tags, if there are any,
     * and re-checks Save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onEventMainThread(Tag event) {
        if (event.isUpdateVoiceResult) {
            handleVoiceResult(event);
        } else {
            if (!TagManager.instance.getFirstList().isEmpty()) {
                //有自定义标签,保存自定义标签
                saveCustomTags();
            }
            updateSaveButton();
        }
    }
}
