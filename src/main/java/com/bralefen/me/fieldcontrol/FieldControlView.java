/*
 * Builds a screen listing users from the area-controller list request, with a per-row button that
 * sends a remove request. The constructor inflates the layout and wires a top bar, a search
 * button, a refresh button and a ListView backed by the inner FieldAdapter. It then restyles the
 * screen for MODE_FULL or MODE_LITE. Each onResume clears the destroyed flag and fetches the list;
 * the response replaces the adapter items and switches between the loading, error, empty and
 * content states. A successful remove drops the matching uid from the adapter. The host shows
 * getView2, sets the close listener and forwards onResume and destroy.
 */
package com.bralefen.me.fieldcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.areacontroller.AreaControllerListBean;
import com.bralefen.live.areacontroller.AreaControllerUserBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.bralefen.knightgroup.view.UserLevelView;
import com.bralefen.views.common.ViewEmpty;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class FieldControlView implements View.OnClickListener {

    /**
     * Root inflated in the constructor and handed to the host by getView2.
     */
    private View rootView;

    private Activity activity;

    private TopBarView topBar;

    /**
     * Status views that the show methods toggle as a group; showContent hides all of them, along
     * with emptyView.
     */
    private View loadingView, errorView;

    private ViewEmpty emptyView;

    private ListView listView;

    private Button searchButton;
    private FieldAdapter adapter;
    private RelativeLayout container;

    /**
     * Set by destroy and cleared by onResume; the list failure callback checks it before changing
     * views.
     */
    private boolean destroyed = false;

    public interface CloseLister {
        void close();
    }

    /**
     * Stays null until setCloseListener is called; while it is null, the back button does nothing.
     */
    private CloseLister closeListener = null;


    public FieldControlView(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // Inflated with no parent, so the root's XML layout params do not apply until the host
        // attaches it.
        rootView = LinearLayout.inflate(activity.getApplicationContext(), R.layout.bp, null);
        rootView.findViewById(R.id.anp);
        container = (RelativeLayout)rootView.findViewById(R.id.anr);
        topBar = (TopBarView) rootView.findViewById(R.id.ano);
        topBar.titleView.setText(StringUtils.getString(R.string.biv));
        topBar.rightButton.setVisibility(View.GONE);
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.close();
                }
            }
        });
        loadingView = rootView.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = rootView.findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView = (ViewEmpty) rootView.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        rootView.findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        emptyView.setEmptyText(StringUtils.getString(R.string.b_t));
        listView = (ListView) rootView.findViewById(R.id.anq);
        searchButton = (Button)rootView.findViewById(R.id.ann);
        searchButton.setOnClickListener(this);
        adapter = new FieldAdapter(activity);
        listView.setAdapter(adapter);

        // MODE_FULL only sets a white background. MODE_LITE hides the top bar and search button,
        // uses a drawable background and fixes the list at 210dp, for example 630px at density 3.
        if(mode == MODE_FULL){
            container.setBackgroundColor(activity.getApplicationContext().getResources().getColor(com.qihoo.qchatkit.R.color.white));
        }else if(mode == MODE_LITE){
            container.setBackgroundResource(com.qihoo.qchatkit.R.drawable.chat_bar);
            topBar.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            setListHeight(dpToPx(BaseApplication.getContext(), 210));
        }

        // Applies in every mode after the branch above and overrides the XML styling, stretching
        // the search button to full width with wrap-content height.
        searchButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.bing_dialog_confirm_btn_selector);
        searchButton.setTextColor(activity.getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
        ViewGroup.LayoutParams searchButtonParams = searchButton.getLayoutParams();
        searchButtonParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        searchButtonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        searchButton.setLayoutParams(searchButtonParams);
    }

    public static final int MODE_FULL=0;
    public static final int MODE_LITE=1;

    private int mode = MODE_FULL;

    private void removeUser(final String uid) {
        // Network is checked before the uid. When offline, a toast is shown, and the error view
        // appears only if no rows are loaded, so rows already on screen stay.
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtils.getString(R.string.bki));
            List<AuchorBean> items = adapter.items;
            if (items == null || items.size() == 0) {
                showError();
            }
            return;
        }
        // An empty uid sends no request.
        if (TextUtils.isEmpty(uid))
            return;
        ModelRequestListener listener = new ModelRequestListener<BaseBean>(){
            public void onFailure(HttpError error, int errno, String msg, BaseBean data) {
                // these error codes carry a message meant for the user
                if(errno == 1625 || errno == 1105 || errno == 1102){
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.b_6));
                }
            };

            public void onResponse(BaseBean result) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sf));
                // The loop stops after the first match, so only one row with that uid is removed.
                // For example, with uids [a, b, c] and b removed, index 1 goes and the list
                // becomes [a, c].
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (TextUtils.equals(adapter.items.get(i).uid, uid)) {
                        adapter.items.remove(i);
                        adapter.notifyDataSetChanged();
                        // Removing the last row switches to the empty view.
                        if (adapter.items.size() == 0) {
                            showEmpty();
                        }
                        break;
                    }
                }

            };

            public void onAsyncResponse(BaseBean response) {
            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.AreaController.REMOVE, listener);
        request.addGetParameter("uid", uid);
        HttpClient.addRequest(request);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 1dp at density 1.5
     * gives 1.5+0.5 = 2.
     */
    private int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return  (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()) + 0.5);
    }

    /**
     * Reached from onResume and from the refresh button. When offline it returns before showing
     * loading and shows the error view only if the adapter is empty.
     */
    private void loadFieldList() {
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtils.getString(R.string.bki));
            List<AuchorBean> items = adapter.items;
            if (items == null || items.size() == 0) {
                showError();
            }
            return;
        }
        // Shown before the request is sent; the response callbacks replace this state.
        showLoading();
        ModelRequestListener listener = new ModelRequestListener<AreaControllerListBean>() {
            @Override
            public void onAsyncResponse(AreaControllerListBean response) {
            }
            @Override
            public void onFailure(HttpError error, int errno, String msg, AreaControllerListBean data) {
                if (!TextUtils.isEmpty(msg))
                    LivingLog.logInfo("ywl", msg);
                // After destroy, the failure only gets logged and no view changes.
                if (destroyed) {
                    return;
                }
                // With rows already shown, a failed reload keeps them instead of showing the error
                // view.
                if (adapter.items.size() == 0) {
                    showError();
                }
            }

            @Override
            public void onResponse(final AreaControllerListBean data) {
                if (data != null) {
                    // The server list replaces the adapter items; an empty list clears the old
                    // rows and shows the empty view.
                    if (data.list != null && data.list.size() > 0) {
                        // Each entry contributes its user field, and the server order is kept.
                        List<AuchorBean> items = new ArrayList<AuchorBean>(data.list.size());
                        for (AreaControllerUserBean ub : data.list) {
                            items.add(ub.user);
                        }
                        adapter.setItems(items);
                        showContent();
                    } else {
                        adapter.setItems(new ArrayList<AuchorBean>());
                        showEmpty();
                    }
                } else {
                    // A null body is handled like a failure, with errno -1 and an empty message,
                    // so nothing is logged and the error view appears only when the adapter is
                    // empty.
                    onFailure(null, -1, "", null);
                }
            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.AreaController.LIST, listener);
        // The list is requested for the current user's uid.
        request.addGetParameter("userid", UserUtilsLite.getUid());
        HttpClient.addRequest(request);
    }

    /**
     * Called only in MODE_LITE to fix the list height in pixels.
     */
    private void setListHeight(int height) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    private void showEmpty() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }
    /**
     * Holds rows in a public list that removeUser also edits directly. setItems copies into that
     * same list instance, so outside references to items stay valid.
     */
    public class FieldAdapter extends BaseAdapter {
        public FieldAdapter(Activity act) {
            activity = act;
            inflater = (LayoutInflater) act.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The limits come from the screen width. For a 1080px screen at density 3, the name
            // gets 1080-660 = 420px and the description gets 1080-360 = 720px. A limit of zero or
            // less is never applied.
            avatarMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220f);
            descriptionMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(120f);
        }

        private Activity activity;
        private LayoutInflater inflater = null;
        private int avatarMaxWidth;
        private int descriptionMaxWidth;

        public List<AuchorBean> items = new ArrayList<AuchorBean>();

        public void setItems(List<AuchorBean> list) {

            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AuchorBean getItem(int position) {
            // An out-of-range position gives null instead of throwing.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift whenever a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            getItemViewType(position);
            final Holder holder;
            View v;
            // A new row is inflated and given a Holder in its tag. Recycled rows reuse that
            // Holder, so the one-time follow-button styling below runs only at creation.
            if (convertView == null) {
                holder = new Holder();
                View rootView = inflater.inflate(R.layout.anb, null);
                holder.itemView = rootView.findViewById(R.id.bmw);
                holder.avatar = (RoundedImageView) rootView.findViewById(R.id.b_j);
                holder.nameText = (TextViewWithFont) rootView.findViewById(R.id.eaw);
                holder.levelView = (UserLevelView) rootView.findViewById(R.id.ams);
                holder.followButton = (TextViewWithFont) rootView.findViewById(R.id.e7);
                holder.descriptionText = (TextViewWithFont) rootView.findViewById(R.id.e50);
                if (avatarMaxWidth > 0) {
                    holder.nameText.setMaxWidth(avatarMaxWidth);
                }
                if (descriptionMaxWidth > 0) {
                    holder.descriptionText.setMaxWidth(descriptionMaxWidth);
                }
                holder.followButton.setBackgroundResource(R.drawable.hx);
                ViewGroup.LayoutParams attentParams = holder.followButton.getLayoutParams();
                attentParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.followButton.setLayoutParams(attentParams);
                holder.followButton.setTextColor(BaseApplication.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
                rootView.setTag(holder);
                v = rootView;
            } else {
                holder = (Holder) convertView.getTag();
                v = convertView;
            }
            // bindItem dereferences the bean, so position must be within getCount.
            final AuchorBean bean = getItem(position);
            bindItem(holder, bean, position);
            return v;
        }

        private class Holder {
            View itemView;
            RoundedImageView avatar;
            TextViewWithFont nameText;
            UserLevelView levelView;
            TextViewWithFont descriptionText;
            TextViewWithFont followButton;
        }

        /**
         * Every field and listener is rebound on each call because rows are recycled. Without
         * this, a reused row would show or act on the previous user.
         */
        private void bindItem(final Holder holder, final AuchorBean bean, final int position) {
            FrescoImageLoader.getInstance().loadImage(holder.avatar, bean.avatar, "user_avatar");
            holder.avatar.setVerifiedAndMedal(bean.getVerifiedType(), bean.getTuHaoMedal());
            holder.nameText.setText(bean.getVerifiedName());

            String destriction = bean.getVerifiedDes();
            holder.descriptionText.setText(destriction);
            // Hiding an empty description lets the row collapse instead of keeping blank space.
            if (TextUtils.isEmpty(destriction)) {
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setVisibility(View.VISIBLE);
            }
            holder.levelView.setLevel(bean.getShowLevel(), bean.isOfficial(), bean.isVIPClub(), bean.isMysteryOnline());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only MODE_FULL opens the profile; in MODE_LITE a tap does nothing.
                    if(mode==MODE_FULL) {
                        PersonalActivity.start(activity, bean.uid, "", 0x3E9);
                    }else if(mode==MODE_LITE){
                    }
                }
            });
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This row button sends removal for the bound user's uid.
                    removeUser(bean.getUid());
                }
            });

        }
    }

    public View getView2() {
        return rootView;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself available.
        return info != null && info.isAvailable();
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the search button and the refresh button, and dispatches by view
        // id.
        int i = v.getId();
        if (i == R.id.ann) {
            Intent intent = new Intent(new Intent(activity, SearchFieldControlActivity.class));
            // When the search screen closes, the host's onResume triggers a fresh load.
            activity.startActivity(intent);
        }

        if (i == com.qihoo.qchatkit.R.id.refresh_btn) {
            loadFieldList();
        }
    }

    public void onPause() {

    }

    public void onResume() {
        // Clearing the flag lets a view that was destroyed and then resumed update its views again
        // before the reload.
        destroyed = false;
        loadFieldList();
    }

    public void setCloseListener(CloseLister closeLister) {
        this.closeListener = closeLister;
    }
}
