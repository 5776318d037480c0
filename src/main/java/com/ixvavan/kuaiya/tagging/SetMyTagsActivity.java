package com.ixvavan.kuaiya.tagging;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.tagging.bean.SexTagBean;
import com.bralefen.tagging.bean.Tag;
import com.ixvavan.kuaiya.tagging.views.TagContainerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class SetMyTagsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String selectedGender = "M";

    private List<Tag> liveTags = new ArrayList<Tag>();
    private List<Tag> maleMakingTags = new ArrayList<Tag>();
    private List<Tag> femaleMakingTags = new ArrayList<Tag>();
    private List<Tag> occupationTags = new ArrayList<Tag>();

    private String selectedLive;
    private String selectedMakings;
    private String selectedOccupation;

    //originally selected tags returned by the server
    private String originalLive;
    private String originalMakings;
    private String originalOccupation;

    // error view
    private View errorView;

    // empty view
    private View emptyView;

    // loading view
    private View loadingView;
    private CustomDialogNew exitDialog;
    private boolean loading;
    private TopBarView topBar;
    private TagContainerLayout liveTagContainer;
    private TagContainerLayout makingsContainer;
    private TagContainerLayout occupationContainer;
    private View footerView;
    private TextView selectedCountText;
    private TextView liveTagText;
    private TextView occupationText;
    private boolean ignoreSexEvent = false;


    private void closeActivity() {
        finish();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    //load tags data
    private void loadTags() {
        // One flag guards both loading and submitting, so a retry cannot start while a submit is
        // pending, and the reverse.
        if (loading) {
            return;
        }
        showLoadingState();
        loading = true;

        // The lists are cleared on every load so that a retry never appends duplicates.
        liveTags.clear();
        maleMakingTags.clear();
        femaleMakingTags.clear();
        occupationTags.clear();
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                // Callbacks that arrive after the screen began finishing only return, leaving the
                // views and the loading flag untouched.
                if (isFinishing()) {
                    return;
                }
                loading = false;
                showErrorState();
            }

            @Override
            public void onResponse(JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                loading = false;
                if (response.has("data")) {
                    JSONObject dataObj = response.optJSONObject("data");
                    String apiTagsGender = null;

                    JSONObject tmpObj = null;
                    if (dataObj.has("tags_gender")) {
                        // Gender order: a non-empty tags_gender from the server wins, then the
                        // user's own gender if it is exactly "M" or "F", and otherwise the field's
                        // default "M".
                        apiTagsGender = dataObj.optString("tags_gender");
                        if (!TextUtils.isEmpty(apiTagsGender)) {
                            selectedGender = apiTagsGender;
                        }
                    }
                    // Reached only when the server gave no usable gender. Any user value other
                    // than "M" or "F" leaves the current selectedGender unchanged.
                    if (TextUtils.isEmpty(apiTagsGender) && !TextUtils.isEmpty(UserUtilsLite.oo0oo())) {
                        String userGender = UserUtilsLite.oo0oo();
                        if (TextUtils.equals(userGender, "M") || TextUtils.equals(userGender, "F")) {
                            selectedGender = userGender;
                        }
                    }
                    if (dataObj.has("my_tags")) {
                        tmpObj = dataObj.optJSONObject("my_tags");
                        if (tmpObj != null) {
                            // live tag
                            if (tmpObj.has("live")) {
                                JSONArray objs = tmpObj.optJSONArray("live");
                                if (objs != null && objs.length() > 0) {
                                    // Only the first element of each my_tags array counts as the
                                    // selection; further elements are ignored. The original* copy
                                    // is kept so later edits can be compared against it.
                                    selectedLive = objs.optString(0);
                                    originalLive = selectedLive;
                                }
                            }
                            // making tag
                            if (tmpObj.has("makings")) {
                                JSONArray objs = tmpObj.optJSONArray("makings");
                                if (objs != null && objs.length() > 0) {
                                    selectedMakings = objs.optString(0);
                                    originalMakings = selectedMakings;
                                }
                            }
                            // occupation tag
                            if (tmpObj.has("occupation")) {
                                JSONArray objs = tmpObj.optJSONArray("occupation");
                                if (objs != null && objs.length() > 0) {
                                    selectedOccupation = objs.optString(0);
                                    originalOccupation = selectedOccupation;
                                }
                            }
                        }
                    }

                    if (dataObj.has("all_tags")) {
                        tmpObj = dataObj.optJSONObject("all_tags");
                        if (tmpObj != null) {
                            //live tags
                            if (tmpObj.has("live")) {
                                JSONArray objs = tmpObj.optJSONArray("live");
                                if (objs != null && objs.length() > 0) {
                                    String text = null;
                                    for (int i = 0; i < objs.length(); i++) {
                                        text = objs.optString(i);
                                        Tag tag = new Tag();
                                        // position is the index in the server array, so a tag with
                                        // an empty or duplicate text still has a distinct
                                        // position.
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
                            //making tags
                            if (tmpObj.has("makings")) {
                                JSONObject mObj = tmpObj.optJSONObject("makings");
                                if (mObj != null) {
                                    //make tag male
                                    if (mObj.has("male")) {
                                        JSONArray objs = mObj.optJSONArray("male");
                                        if (objs != null && objs.length() > 0) {
                                            String text = null;
                                            for (int i = 0; i < objs.length(); i++) {
                                                text = objs.optString(i);
                                                Tag tag = new Tag();
                                                tag.position = i;
                                                tag.edit = false;
                                                tag.text = text;
                                                tag.selected = false;
                                                tag.sex = "M";
                                                // A making tag is preselected only when its text
                                                // matches and the list's sex equals the chosen
                                                // gender. A text that appears in both lists is
                                                // therefore marked in one of them only.
                                                if (TextUtils.equals(selectedMakings, text) && TextUtils.equals
                                                        (selectedGender, "M")) {
                                                    tag.selected = true;
                                                }
                                                maleMakingTags.add(tag);
                                            }
                                        }
                                    }
                                    //make tag female
                                    if (mObj.has("female")) {
                                        JSONArray objs = mObj.optJSONArray("female");
                                        if (objs != null && objs.length() > 0) {
                                            String text = null;
                                            for (int i = 0; i < objs.length(); i++) {
                                                text = objs.optString(i);
                                                Tag tag = new Tag();
                                                tag.position = i;
                                                tag.edit = false;
                                                tag.text = text;
                                                tag.selected = false;
                                                tag.sex = "F";
                                                if (TextUtils.equals(selectedMakings, text) && TextUtils.equals
                                                        (selectedGender, "F")) {
                                                    tag.selected = true;
                                                }
                                                femaleMakingTags.add(tag);
                                            }
                                        }
                                    }
                                }
                            }
                            //occupation tags
                            if (tmpObj.has("occupation")) {
                                JSONArray objs = tmpObj.optJSONArray("occupation");
                                if (objs != null && objs.length() > 0) {
                                    String text = null;
                                    for (int i = 0; i < objs.length(); i++) {
                                        text = objs.optString(i);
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
                // The empty state also shows when the response has no "data" key or no "all_tags",
                // because the lists were cleared before the request.
                if (liveTags.size() == 0 && maleMakingTags.size() == 0 && femaleMakingTags.size() == 0 && occupationTags
                        .size() == 0 ) {
                    showEmptyState();
                } else {
                    showContent();
                    resetViewData();
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.Tags.GET_TAGS, listener);
        // Automatic retry is turned off, so a failure goes straight to the error state. The user
        // retries with the retry button.
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    // after a tag selection event, reset the selected tags
    private void resetSelectedTags() {
        // Neither of these colours is read later in this method.
        int selectedColor = Color.parseColor("#999999");
        int unSelectedColor = Color.parseColor("#ff5182");

        liveTagText.setText(StringUtils.getString(R.string.bdq));
        liveTagText.setSelected(false);

        occupationText.setText(StringUtils.getString(R.string.bdq));
        occupationText.setSelected(false);

        selectedLive = originalLive;
        selectedMakings = null;
        selectedOccupation = null;
        // The selection is rebuilt from the containers after every Tag event. Only the first
        // selected tag of each container is used.
        List<Tag> ts = makingsContainer.o0o();
        List<Tag> tss = occupationContainer.o0o();


        int selectedCount = 0;
        if (ts != null && ts.size() > 0) {
            Tag tag = ts.get(0);
            selectedMakings = tag.text;
            liveTagText.setText(selectedMakings);
            liveTagText.setSelected(true);
            selectedCount++;
            // The gender comes from the chosen making tag, so picking a female tag sets
            // selectedGender to "F" for the submit.
            selectedGender = tag.sex;
            LivingLog.logDebug("TagsDebug", "resetSelectedTags--text=" + selectedMakings + ",sex=" + selectedGender);
        }
        if (tss != null && tss.size() > 0) {
            selectedOccupation = tss.get(0).text;
            occupationText.setText(selectedOccupation);
            occupationText.setSelected(true);
            selectedCount++;
        }

        // The count is out of 2 because only makings and occupation are counted. For example, one
        // making and no occupation gives 1 of 2.
        selectedCountText.setText(StringUtils.getString(R.string.c65, selectedCount, 2));


        // The submit button is enabled only when some selection differs from what the server
        // returned. onBackPressed also uses this state to decide whether to warn.
        boolean changed = false;
        if (!TextUtils.equals(selectedLive, originalLive) || !TextUtils.equals(selectedMakings, originalMakings) ||
                !TextUtils.equals(selectedOccupation, originalOccupation)) {
            changed = true;
        }
        topBar.o0o0.setEnabled(changed);
    }

    //populate makings and occupation view with data
    private void resetViewData() {
        LivingLog.logDebug("TagsDebug", "resetViewData-------------mSelectedMarkingsSex=" + selectedGender);
        // Any gender other than "M" shows the female list.
        if (TextUtils.equals(selectedGender, "M")) {
            makingsContainer.o0o(maleMakingTags, 0);
            // Raised just before the radio button is checked so that the next SexTagBean event is
            // dropped once. Otherwise that event would load the same gender's list again with the
            // second argument 1 instead of 0.
            ignoreSexEvent = true;
            makingsContainer.o000.setChecked(true);
        } else {
            makingsContainer.o0o(femaleMakingTags, 0);
            ignoreSexEvent = true;
            makingsContainer.oo000.setChecked(true);
        }
        // The occupation list is always loaded with the second argument 1, and the initial makings
        // list with 0.
        occupationContainer.o0o(occupationTags, 1);
    }

    //call api to set mytags
    private void submitTags() {
        if (loading) {
            return;
        }
        loading = true;
        showLoading();
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                loading = false;
                LivingLog.logDebug("TagsDebug", "SetMy--onFailure");
                // The server message is preferred; the fixed string is shown only when the message
                // is empty.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.bce);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                loading = false;
                LivingLog.logDebug("TagsDebug", "SetMy--onResponse");
                // The screen closes only when the server accepts the tags. On failure it stays
                // open with the selection kept.
                closeActivity();
            }
        };
        // method 1: POST
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Tags.SAVE_TAGS, listener);
        //set post parameters to the api
        request.addPostParameter("live", selectedLive);
        request.addPostParameter("makings", selectedMakings);
        request.addPostParameter("occupation", selectedOccupation);
        // Gender is sent only together with a non-empty making, since the making lists are per
        // gender.
        if (!TextUtils.isEmpty(selectedMakings)) {
            request.addPostParameter("gender", selectedGender);
        }
        LivingLog.logDebug("http", "live=" + selectedLive + ",makings=" + selectedMakings + ",occupation=" +
                selectedOccupation + ",gender=" + selectedGender);
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    //used for show exit alert
    private void showExitDialog() {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once, and its title is set only then. The other texts are set again
        // on every show.
        if (exitDialog == null) {
            exitDialog = new CustomDialogNew(this);
            exitDialog.ooo(StringUtils.getString(R.string.p2));
        }
        exitDialog.o00(StringUtils.getString(R.string.mt));
        exitDialog.o0o(StringUtils.getString(R.string.c7n));
        exitDialog.show();
        exitDialog.o0o(new CustomDialogNew.DismissListener() {

            @Override
            public void Trigger(final Object arg) {
                // Cleared on dismiss so the next back press builds a new dialog.
                exitDialog = null;
            }

            @Override
            public void onCLickOk() {
                // Leaves without submitting, so unsaved changes are discarded.
                finish();
            }

            @Override
            public void onClickCancel() {
            }
        });
    }

    //show empty view of content when api call success with empty data
    private void showEmptyState() {
        // In the empty and error states the submit button is hidden, so back press never asks for
        // confirmation there.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        topBar.o0o0.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }


    //show error view of content when api call get error
    private void showErrorState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        topBar.o0o0.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }

    //show loading view of content when send api call
    private void showLoadingState() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topBar.o0o0.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
    }


    /**
     * Unlike showLoadingState, this only overlays the loading view and keeps the content and
     * submit button visible during submit.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }


    //init view after the view is created
    private void initView() {
        // loading view
        loadingView = findViewById(R.id.bjl);
        // error view
        errorView = findViewById(R.id.aav);
        //empty view
        emptyView = findViewById(R.id.aac);
        //retry button
        findViewById(R.id.cdu).setOnClickListener(this);
        footerView = findViewById(R.id.a2u);
        // topbar view
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.o00o.setText(StringUtils.getString(R.string.c6n));
        topBar.ooo0.setOnClickListener(this);
        topBar.o0o0.setText(StringUtils.getString(R.string.bwr));
        // The submit button starts disabled and is enabled only once a change is detected.
        topBar.o0o0.setEnabled(false);

        topBar.o0o0.setOnClickListener(this);
        topBar.o0o0.setVisibility(View.VISIBLE);
        topBar.o0o0.setTextColor(getResources().getColorStateList(R.color.yf));

        selectedCountText = (TextView) findViewById(R.id.cp6);
        liveTagText = (TextView) findViewById(R.id.co_);
        occupationText = (TextView) findViewById(R.id.d28);

        // live tag
        liveTagContainer = (TagContainerLayout) findViewById(R.id.bgz);
        liveTagContainer.oo0o.setText(StringUtils.getString(R.string.c6j));
        liveTagContainer.o00o.setText(StringUtils.getString(R.string.c6_));
        liveTagContainer.o00o.setVisibility(View.VISIBLE);
        liveTagContainer.ooo0.setVisibility(View.GONE);
        // The live container is hidden, so its tags are never shown for selection.
        liveTagContainer.setVisibility(View.GONE);
        // markings tag
        makingsContainer = (TagContainerLayout) findViewById(R.id.bo_);
        makingsContainer.oo0o.setText(StringUtils.getString(R.string.c6v));
        makingsContainer.ooo0.setVisibility(View.GONE);
        makingsContainer.o00o.setVisibility(View.GONE);
        makingsContainer.o0o0.setVisibility(View.VISIBLE);
        // occupation tag
        occupationContainer = (TagContainerLayout) findViewById(R.id.bwq);
        occupationContainer.oo0o.setText(StringUtils.getString(R.string.bb9));
        occupationContainer.ooo0.setVisibility(View.GONE);


    }

    /**
     * The empty view is not hidden here, because the content state is only reached from a load
     * that started in the loading state, which already hid it.
     */
    public void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topBar.o0o0.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
    }

    //ask before leaving when the selection has unsaved changes
    @Override
    public void onBackPressed() {
        // A warning is shown only when there are unsaved changes and the submit button is visible
        // on screen.
        if (topBar.o0o0.isEnabled() && topBar.o0o0.isShown()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.d5w:
                submitTags();
                break;
            // The retry button reloads from scratch. loadTags switches to the loading state again
            // itself.
            case R.id.cdu:
                showLoadingState();
                loadTags();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice. Registration comes before the layout so that tag and
        // sex events are received from the start.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        setContentView(R.layout.ed);
        initView();
        //load tags data
        loadTags();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    //show the makings tags of the gender picked by the user
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SexTagBean event) {
        // One-shot flag: it is cleared here, so only the single event that follows resetViewData
        // is ignored.
        if (ignoreSexEvent) {
            ignoreSexEvent = false;
            return;
        }
        if (event != null) {
            // Any sex other than "M" or "F" is ignored, leaving the current list as it is.
            if (TextUtils.equals(event.sex, "M")) {
                LivingLog.logDebug("TagsDebug", "mMarkingsMaleTagList--add");
                makingsContainer.o0o(maleMakingTags, 1);
            } else if (TextUtils.equals(event.sex, "F")) {
                makingsContainer.o0o(femaleMakingTags, 1);
                LivingLog.logDebug("TagsDebug", "mMarkingsFemaleTagList--add");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Tag tag) {
        // Every Tag event causes a full recount of the selection, whatever the event's content.
        resetSelectedTags();
    }

}
