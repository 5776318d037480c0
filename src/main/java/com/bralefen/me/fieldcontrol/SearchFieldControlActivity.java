/*
 * Runs a keyword user search and lets the current user toggle a control flag on each user found.
 * Typing switches the top button between search and cancel. A search clears the list, fetches
 * matching users and then fetches the current user's control list, so each matching user can be
 * marked with type "0" before the rows are shown. The result list in the activity and the control
 * map keyed by user id are shared by the request callbacks and the adapter. Each row's action
 * button sends an add or remove request and flips that user's flag locally on success.
 */
package com.bralefen.me.fieldcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.FieldControlItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.knightgroup.view.UserLevelView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, text and scroll listener, so the button, input and list all call back
 * into this one object.
 */
public class SearchFieldControlActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, AbsListView.OnScrollListener
{

    private TextView searchButton;// 搜索按钮
    private ImageView clearButton;// 清除文本框
    private EditText searchInput;		// 搜索输入框
    /**
     * Result list with pull-to-refresh turned off in initViews; it only shows the one page a
     * search returns.
     */
    private RefreshListView resultList;
    private SearchFieldAdapter searchAdapter;
    /**
     * Length of the untrimmed input as last seen by afterTextChanged; performSearchOrExit uses it
     * to choose between searching and closing, so "   " counts as 3.
     */
    private int textLength;
    private View loadingView;
    private View emptyView;
    private ImageView emptyImage;

    /**
     * Created with the activity on its main thread, so the delayed keyboard runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private boolean searching;

    /**
     * Search results shared by the callbacks; the adapter copies the list but keeps the same bean
     * objects, so flag changes on a bean show after notifyDataSetChanged.
     */
    List<AuchorBean> users = new ArrayList<AuchorBean>();
    /**
     * Control entries keyed by their admin id; applyControlTypes looks them up by each searched
     * user's uid, and a duplicate id keeps only the last entry parsed.
     */
    HashMap<String, FieldControlItemBean> controlItems = new HashMap<String, FieldControlItemBean>();

    @Override
    public void afterTextChanged(Editable s) {
        // Typing "a" gives length 1 and the search label; clearing the text gives 0 and the cancel
        // label, so the same button then closes the screen.
        textLength = s.length();
        if(textLength > 0){
            searchButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.search));
        }else{
            searchButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        // t9 is the search/cancel button and a67 is the clear icon, both registered in initViews.
        switch(v.getId()){
            case R.id.t9:
                performSearchOrExit();
                break;
            case R.id.a67:
                clearSearchText();
                break;
        }
    }


    private void clearSearchText() {
        // Setting empty text fires afterTextChanged with length 0, which turns the button back
        // into cancel.
        searchInput.setText("");
        showKeyboardDelayed();
    }

    private void performSearchOrExit() {
        // With "   " typed, textLength is 3 but the trimmed query is empty, so a toast is shown
        // and the keyboard stays up instead of sending a request.
        if(textLength > 0){
            final String quertText = searchInput.getText().toString().trim();
            if(TextUtils.isEmpty(quertText)){
                ToastUtils.showToast(getApplicationContext(), getString(R.string.c7w));
                Utils.showSoftInput(SearchFieldControlActivity.this, searchInput);
                return;
            }
            // Hides the keyboard before the network check, so it is dismissed even when the search
            // is refused offline.
            Utils.hideSoftInput(SearchFieldControlActivity.this, searchInput.getWindowToken());
            if (!HttpUtilsLite.isNetworkAvailable(SearchFieldControlActivity.this)) {
                ToastUtils.showToast(SearchFieldControlActivity.this, getString(com.qihoo.qchat.R.string.network_disabled));
                return;
            }
            searchUsers(quertText);
        }else{
            Utils.hideSoftInput(SearchFieldControlActivity.this, searchInput.getWindowToken());
            finish();
        }
    }

    /**
     * showLoading empties the list first, then the GET request carries the keyword and is parsed
     * into a SearchInfo.
     */
    private void searchUsers(String keyText) {
        showLoading();
        ModelRequestListener requestListener = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchInfo response) {
                // Only hides the loading indicator; the list stays as showLoading left it, empty,
                // and the empty view is not switched on here.
                searching = false;
                hideLoading();
            }

            @Override
            public void onResponse(SearchInfo response) {
                searching = false;
                hideLoading();
                // Non-empty results wait for the control list before being displayed; an empty or
                // missing result goes straight to updateResultView and the empty view.
                users.clear();
                if (response != null && response.users != null && response.users.size() > 0) {
                    users.addAll(response.users);
                    loadFieldControlList();
                }else{
                    updateResultView();
                }
            }
        };

        final ModelAdapterRequest modelRequest = new ModelAdapterRequest(
                HttpConstant.SEARCH.USER, requestListener);
        modelRequest.setParser(new SearchInfo.SearchInfoParser());
        modelRequest.addGetParameter("keyword", keyText);
        HttpClient.addRequest(modelRequest);
    }

    /**
     * Fetches the current user's control list; both outcomes end in applyControlTypes, so search
     * results are displayed whether or not this request succeeds.
     */
    private void loadFieldControlList(){

        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                // On failure controlItems keeps whatever an earlier successful fetch stored, and
                // those entries are applied to the new results.
                applyControlTypes();
            }

            @Override
            public void onResponse(JSONObject response) {
                if(controlItems != null){
                    controlItems.clear();
                }
                JSONArray list = null;
                try {
                    // getJSONArray throws if "data" is missing or not an array, and getString
                    // throws on an item lacking "admin" or "type"; the catch below then leaves
                    // only the entries parsed before the throw.
                    list = response.getJSONArray("data");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = list.getJSONObject(i);
                            FieldControlItemBean auchorBean = new FieldControlItemBean();
                            auchorBean.admin = item.getString("admin");
                            auchorBean.type = item.getString("type");
                            controlItems.put(auchorBean.admin, auchorBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                applyControlTypes();
            }
        };

        HttpRequest request = new JsonRequest(HttpConstant.AreaController.CONTROL_LIST, requestListener);
        request.addGetParameter("userid", UserUtilsLite.getUid());
        HttpClient.addRequest(request);
    }

    /**
     * Only ever sets "0": with controlItems {"42": type "0"}, user "42" is marked, while user "7"
     * or a user whose entry has another type keeps its current fieldControlType.
     */
    private void applyControlTypes(){
        for (AuchorBean auchorBean:users) {
            if(controlItems.get(auchorBean.uid) != null && "0".equals(controlItems.get(auchorBean.uid).type)){
                auchorBean.fieldControlType = "0";
            }
        }
        updateResultView();
    }

    /**
     * Pushes a copy of users into the adapter, then shows either the empty view or the list
     * depending on whether any users remain.
     */
    private void updateResultView(){
        if (searchAdapter != null) {
            searchAdapter.setItems(users);
        }
        if (users.isEmpty()) {
            showEmptyView();
        } else {
            showResultList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll callback posts a separate hide request that runs 200 ms later, so scrolling
        // the results dismisses the keyboard.
        hideKeyboardDelayed();
    }

    /**
     * Behaves the same as the back key.
     */
    public void onClickTopLeftListener(View v) {
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es);
        emptyImage = (ImageView) findViewById(com.qihoo.qchatkit.R.id.empty_iv);
        // The empty image is set before initViews because it only needs the inflated layout, not
        // the list or adapter.
        emptyImage.setImageResource(R.drawable.cho);
        initViews();
        showKeyboardDelayed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        searchButton = (TextView) findViewById(R.id.t9);
        searchButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.aff);
        searchInput.addTextChangedListener(this);
        // The keyboard's search action is turned into a click on the search button, so it goes
        // through the same empty and network checks; returning false leaves default editor
        // handling in place.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(EditorInfo.IME_ACTION_SEARCH == actionId){
                    searchButton.performClick();
                }
                return false;
            }
        });
        clearButton = (ImageView) findViewById(R.id.a67);
        clearButton.setOnClickListener(this);
        loadingView = findViewById(R.id.c2r);
        // 搜索列表
        resultList = (RefreshListView) findViewById(R.id.bv6);
        resultList.setHeaderRefreshEnable(false);
        resultList.setFooterRefreshEnable(false);
        searchAdapter = new SearchFieldAdapter(this);
        resultList.setAdapter(searchAdapter);
        // Registers this activity for onScroll, which drives the keyboard hiding.
        resultList.setOnMyScrollListener(this);
        emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view);
    }

    /**
     * 显示结果
     */
    private void showResultList() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps its own list copy, so only setItems changes which rows exist, while
     * notifyDataSetChanged is enough after a bean's flag changes.
     */
    public class SearchFieldAdapter extends BaseAdapter {
        private List<AuchorBean> items = new ArrayList<AuchorBean>();
        private LayoutInflater inflater = null;
        private Activity activity;
        private int nameMaxWidth;
        private int extraMaxWidth;

        public SearchFieldAdapter(Activity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity.getApplicationContext());
            // Caps widths relative to screen size: on a 1080 px screen at density 3, the name gets
            // 1080 - 660 = 420 px and the extra text 1080 - 360 = 720 px; caps that are not
            // positive are skipped in getView.
            nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(220);
            extraMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(120);
        }

        public void setItems(List<AuchorBean> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AuchorBean getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.anb, null);
                holder.contentView = convertView
                        .findViewById(R.id.bmw);
                holder.avatar = (RoundedImageView) convertView
                        .findViewById(R.id.b_j);
                holder.nameView = (TextViewWithFont) convertView
                        .findViewById(R.id.eaw);
                holder.levelView = (UserLevelView) convertView
                        .findViewById(R.id.ams);
                holder.actionView = (TextViewWithFont) convertView.findViewById(R.id.e7);
                holder.extraView = (TextViewWithFont) convertView.findViewById(R.id.e50);
                if (nameMaxWidth > 0) {
                    holder.nameView.setMaxWidth(nameMaxWidth);
                }
                if (extraMaxWidth > 0) {
                    holder.extraView.setMaxWidth(extraMaxWidth);
                }
                // The holder is stored on the row so recycled views skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            bindView(holder, getItem(position), position);
            return convertView;
        }

        /**
         * Rebinds every field and both click listeners on each call because rows are recycled
         * between users; the extra text is always hidden.
         */
        private void bindView(Holder holder, final AuchorBean user, int position) {
            FrescoImageLoader.getInstance().loadImage(holder.avatar,
                    user.avatar, "user_avatar");
            holder.avatar.setVerifiedAndMedal(user.getVerifiedType(), user.getTuHaoMedal());
            holder.nameView.setText(user.getVerifiedName());
            holder.extraView.setVisibility(View.GONE);
            holder.levelView.setLevel(user.getShowLevel(),user.isOfficial(),user.isVIPClub(),user.isMysteryOnline());
            // The label and the click action both test the same "0" value, so the text shown
            // always matches the request that a tap sends.
            if("0".equals(user.fieldControlType)){
                holder.actionView.setText(StringUtils.getString(R.string.l3));
            }else{
                holder.actionView.setText(StringUtils.getString(R.string.bc4));
            }
            // The current user's own row gets no action button, so no request can be sent for
            // their own uid.
            if(UserUtilsLite.getUid().equals(user.uid)){
                holder.actionView.setVisibility(View.GONE);
            }else{
                holder.actionView.setVisibility(View.VISIBLE);
            }
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped user's profile, passing the uid with an empty string and 0.
                    PersonalActivity.start(activity, user.uid, "",
                            0);
                }
            });
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtilsLite.isNetworkAvailable(SearchFieldControlActivity.this)) {
                        ToastUtils.showToast(SearchFieldControlActivity.this, getString(com.qihoo.qchat.R.string.network_disabled));
                        return;
                    }
                    if("0".equals(user.fieldControlType)){
                        removeFieldControl(user);
                    }else{
                        addFieldControl(user);
                    }
                }
            });
        }

        private class Holder {
            RoundedImageView avatar;
            TextViewWithFont nameView;
            UserLevelView levelView;
            TextViewWithFont extraView;
            TextViewWithFont actionView;
            View contentView;
        }
    }

    /**
     * An empty uid returns without any request; on success the flag is set to "" so the row flips
     * back to the add action when the adapter redraws.
     */
    private void removeFieldControl(final AuchorBean auchorBean) {
        String controlUserId = auchorBean.getUid();
        if (TextUtils.isEmpty(controlUserId)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(
                        R.string.sf));
                auchorBean.fieldControlType = "";
                if(searchAdapter != null){
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // For these error codes the server message is shown as is; any other error shows a
                // generic string.
                if (errno == 1625 || errno == 1105 || errno == 1102) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.b_6));
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        };
        HttpRequest request = new ModelRequest<BaseBean>(HttpConstant.AreaController.REMOVE_CONTROL, listener);
        request.addGetParameter("uid", controlUserId);
        HttpClient.addRequest(request);
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (searchAdapter != null) {
            users.clear();
            searchAdapter.setItems(users);
        }
    }

    /**
     * 隐藏loading
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A success callback with a null body is passed to onFailure with errno -1 and an empty
     * message, which skips the log and shows the generic failure string.
     */
    private void addFieldControl(final AuchorBean auchorBean) {
        String controlUserId = auchorBean.getUid();
        if (TextUtils.isEmpty(controlUserId)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if(response != null){
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(
                            R.string.bc7));
                    auchorBean.fieldControlType = "0";
                    if(searchAdapter != null){
                        searchAdapter.notifyDataSetChanged();
                    }
                }else{
                    onFailure(null, -1, "", null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if(!TextUtils.isEmpty(msg)) {
                    LivingLog.d("FieldControl", msg);
                }
                // These codes show the server's message; others, including the -1 from a null
                // response, show the generic failure string.
                if (errno == 1630 || errno == 1631 || errno == 1625 || errno == 1105 || errno == 1102) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bc6));
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        };
        HttpRequest request = new ModelRequest<BaseBean>(HttpConstant.AreaController.ADD_CONTROL, listener);
        request.addGetParameter("uid", controlUserId);
        HttpClient.addRequest(request);
    }

    /**
     * 激活软键盘
     */
    private void showKeyboardDelayed() {
        // Shows the keyboard on searchInput 200 ms after the call, on the handler's thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Utils.showSoftInput(SearchFieldControlActivity.this, searchInput);
            }
        }, 200);
    }

    /**
     * 收起软键盘
     */
    private void hideKeyboardDelayed() {
        // Reads the input's window token when the runnable runs, 200 ms after the call, not when
        // it is posted.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Utils.hideSoftInput(SearchFieldControlActivity.this, searchInput.getWindowToken());
            }
        }, 200);
    }

    /**
     * Counterpart of showResultList; exactly one of the two views is left visible.
     */
    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
    }
}
