/*
 * Builds the country-code picker screen: a title bar, a list with a header row, a letter index,
 * and loading, empty and error states. On creation it seeds seven hand-made entries, starts a
 * background HandlerThread and posts message 802. Message 802 either requests the country list or,
 * without network, shows a toast. A server reply is cached in preferences, then parsed on the
 * background thread and merged with the seeded entries by addBeans. Message 811 then pushes
 * displayBeans into the adapter and picks the list or the empty state. release stops the thread
 * and makes late replies return early.
 */
package com.bralefen.phonenumber.views;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.google.gson.Gson;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.music.chooseasong.views.ListViewTouchIndexView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.phonenumber.OnClickCallbackListener;
import com.bralefen.phonenumber.PhoneNumberHelper;
import com.bralefen.phonenumber.adapter.PhoneNumberAdapter;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PhoneNumberListsView implements View.OnClickListener, WeakHandler.IHandler {
    private FragmentActivity activity;
    private View rootView;
    private TopBarView topBar;
    private ListView listView;
    private View headerView;
    /**
     * The rows handed to the adapter. Only addBeans fills them, on the background thread, and they
     * are read when message 811 is handled.
     */
    private ArrayList<PhoneNumberBean> displayBeans =
            new ArrayList<PhoneNumberBean>();
    /**
     * Starts with the seven seeded entries from init; after each load it holds the seeded entries
     * plus the server entries, sorted.
     */
    private ArrayList<PhoneNumberBean> sourceBeans =
            new ArrayList<PhoneNumberBean>();
    /**
     * A snapshot of the seeded entries, taken on the first addBeans call. Later loads start again
     * from it, so server entries do not pile up on older ones.
     */
    private ArrayList<PhoneNumberBean> pinnedBeans = null;
    private ListViewTouchIndexView indexView;
    private TextView indexHintView;
    private PhoneNumberAdapter adapter;
    private String cacheKey = "save_phone_number_country_list";
    private String versionKey = "save_phone_number_country_list_version";
    private OnClickCallbackListener callback = null;
    /**
     * sortAndIndex fills this with the adapter position of each index letter, and the letter index
     * touch listener reads it.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String,
            Integer>();
    private final WeakHandler handler = new WeakHandler(this);
    private RelativeLayout headerRow;
    /**
     * Blocks a second request while one is in flight; both response callbacks clear it.
     */
    private boolean requesting = false;
    private ViewEmpty emptyView = null;
    private View errorView;
    private View loadingView;
    /**
     * release sets this, and both response callbacks return early once it is true.
     */
    private boolean destroyed = false;
    private HandlerThread handlerThread;
    private PhonenumberThreadHandler threadHandler;

    /**
     * Called from PhonenumberThreadHandler on the background thread. A null list, after a failed
     * reply, leaves only the seeded entries. For example, a first call with 200 parsed beans gives
     * 207 source beans, and a second call with 200 again also gives 207 rather than 407.
     */
    private void addBeans(ArrayList<PhoneNumberBean> beans) {
        if (pinnedBeans == null) {
            pinnedBeans = new ArrayList<PhoneNumberBean>(sourceBeans);
        }
        sourceBeans.clear();
        sourceBeans.addAll(pinnedBeans);
        if (beans != null) {
            sourceBeans.addAll(beans);
        }
        // sorts the beans and records the list position of each index letter
        PhoneNumberHelper.getInstance().sortAndIndex(sourceBeans, letterPositions);
        // displayBeans is rebuilt from sourceBeans on every load.
        displayBeans.clear();
        displayBeans.addAll(sourceBeans);
        sendUpdateMessage();
    }

    /**
     * The activity must not be null. The callback may be null, and then taps on back, the header
     * row and names are ignored.
     */
    public PhoneNumberListsView(FragmentActivity activity, OnClickCallbackListener callback) {
        this.callback = null;
        this.activity = activity;
        this.activity = Objects.requireNonNull(activity);
        this.callback = callback;
        // When the constructor returns, the background thread is running and the first 802 message
        // is already posted.
        init();
    }

    private void init() {
        rootView = LinearLayout.inflate(BaseApplication.getContext(), R.layout.abs, null);
        topBar = rootView.findViewById(R.id.cp3);
        listView = rootView.findViewById(R.id.cp5);
        adapter = new PhoneNumberAdapter(activity.getApplicationContext(),
                callback);
        indexView = (ListViewTouchIndexView) rootView.findViewById(R.id.cp2);
        indexHintView = rootView.findViewById(R.id.cp4);
        // The seeded entries carry the star initial from getPhoneNumberBean. They become
        // pinnedBeans on the first load, so they appear even when the request fails.
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("TaiwanProvince",
                StringUtils.getString(R.string.cfp), "TWP", "+886"));
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("HongKong",
                StringUtils.getString(R.string.aij), "HK", "+852"));
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("Macao",
                StringUtils.getString(R.string.b82), "MC", "+853"));
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("Malaysia",
                StringUtils.getString(R.string.b8p), "MS", "+60"));
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("Singapore",
                StringUtils.getString(R.string.ccr), "SP", "+65"));
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("America",
                StringUtils.getString(R.string.cgf), "AM", "+1"));
        sourceBeans.add(PhoneNumberBean.getPhoneNumberBean("China",
                StringUtils.getString(com.qihoo.qchat.R.string.china), "CH", "+86"));
        errorView = rootView.findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView = rootView.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        loadingView = rootView.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        rootView.findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        topBar.titleView.setText(StringUtils.getString(R.string.bsb));
        headerView = LinearLayout.inflate(BaseApplication.getContext(),
                R.layout.abt, null);
        // The header takes list position 0, so every adapter row sits one list position below its
        // adapter position.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        headerRow = headerView.findViewById(R.id.cox);
        headerRow.setOnClickListener(this);
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onActionClick(0);
                }
            }
        });
        // The hint text shows while the finger is on the index and hides when it lifts; either way
        // the list jumps to the touched letter if that letter was indexed.
        indexView.setOnTouchLetterChangedListener(new TouchIndexView.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String s, boolean isTouch) {
                if (isTouch) {
                    indexHintView.setVisibility(View.VISIBLE);
                    indexHintView.setText(s);
                } else {
                    indexHintView.setVisibility(View.GONE);
                    indexHintView.setText(s);
                }
                // letterPositions holds adapter positions, so one is added for the header; a
                // letter at adapter position 5 selects list position 6. Adapter position 0 selects
                // list position 0, which also brings the header into view.
                if (letterPositions != null && letterPositions.containsKey(s)) {
                    int position = letterPositions.get(s);
                    if (position != 0) {
                        listView.setSelection(position + 1);
                    } else {
                        listView.setSelection(position);
                    }
                }
            }
        }
        );

        ShadowHandlerThread thread = new ShadowHandlerThread("PhoneNumberThread",
                "\u200bcom.bralefen.phonenumber.views.PhoneNumberListsView");
        handlerThread = thread;
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.phonenumber.views.PhoneNumberListsView");
        // The thread is started before getLooper is called, and HandlerThread.getLooper waits
        // until that looper is ready.
        thread.start();
        threadHandler = new PhonenumberThreadHandler(this,
                handlerThread.getLooper());

        // The first message; handleMessage checks the network and either requests data or shows
        // the toast.
        handler.sendEmptyMessage(802);
    }

    public View getRootView() {
        return rootView;
    }

    public ArrayList<PhoneNumberBean> getDisplayBeans() {
        return displayBeans;
    }

    /**
     * Shows the loading state and sends the country-code request; the reply arrives in the
     * listener below.
     */
    private void requestData() {
        if (requesting) {
            return;
        }
        requesting = true;

        showLoading();

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // The flag is cleared before the destroyed check, so a reply that comes after
                // release still unblocks later requests.
                requesting = false;
                if (destroyed) {
                    return;
                }
                // A null body goes through onFailure, so the seeded entries are still shown.
                if (baseBean == null) {
                    onFailure(null, -1, null, null);
                    return;
                }

                // The reply bean is turned back into JSON so the same text can be cached, read for
                // its version, and parsed into beans on the background thread.
                Gson mGson = new Gson();
                String msg = mGson.toJson(baseBean);

                if (!TextUtils.isEmpty(msg)) {
                    PreferenceManagerLite.setString(cacheKey, msg);
                    int version = PhoneNumberBean.parseStringVersion(msg);
                    PreferenceManagerLite.setInt(versionKey, version);
                    Message message = threadHandler.obtainMessage();
                    message.what = 702;
                    message.obj = msg;
                    threadHandler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(702);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                requesting = false;

                if (destroyed) {
                    return;
                }
                // A 702 message with no obj makes the background handler call addBeans(null), so
                // only the seeded entries are shown after a failed request.
                threadHandler.sendEmptyMessage(702);
                LivingLog.logDebug("choosesongfragment", "加载失败");
            }
        };
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(HttpConstant.Login.COUNTRY_CODE_LIST,
                listener
        );
        HttpClient.send(request);
    }

    /**
     * Called from addBeans on the background thread; message 811 makes handleMessage copy
     * displayBeans into the adapter.
     */
    private void sendUpdateMessage() {
        if (handler != null) {
            handler.sendEmptyMessage(811);
        }
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        indexView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {
        // setBeans copies the rows but ignores an empty list. A count of 0 therefore means nothing
        // has been loaded into the adapter yet.
        if (msg.what == 811) {
            adapter.setBeans(displayBeans);
            if (adapter.getCount() == 0) {
                showEmpty();
            } else {
                showList();
            }
        }
        if (msg.what == 802) {
            // Without network no request is made. The 811 message then runs with the current
            // displayBeans, which is still empty on the first call, so the empty view appears; the
            // refresh button can retry.
            if (!HttpUtilsLite.isNetworkAvailable(activity)) {
                ToastUtils.showToast(activity, activity.getString(com.qihoo.qchat.R.string.network_disabled));
                handler.sendEmptyMessage(811);} else {
                requestData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the header row reaches the callback as action 2; the back button in init
            // sends 0.
            case R.id.cox:
                if (callback != null) {
                    callback.onActionClick(2);
                }
                break;

            // A retry; requestData ignores it while a request is already in flight.
            case com.qihoo.qchatkit.R.id.refresh_btn:
                requestData();
                break;
        }
    }

    public void onDetach() {

    }

    /**
     * Stops the background looper and makes pending response callbacks return before they post
     * more messages.
     */
    public void release() {
        destroyed = true;
        handlerThread.quit();
    }

    /**
     * Runs on the background looper and holds the view only weakly, so a queued message does not
     * keep the view alive; once the view is collected, messages are dropped.
     */
    private static class PhonenumberThreadHandler extends Handler {

        private WeakReference<PhoneNumberListsView> viewRef;

        public PhonenumberThreadHandler(PhoneNumberListsView view, Looper looper) {
            super(looper);
            this.viewRef = new WeakReference<PhoneNumberListsView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null) {
                return;
            }
            if (viewRef.get() != null) {
                try {
                    // Only 702 is handled. obj holds the reply JSON, or is absent after a failure,
                    // and then only the seeded entries are added. A NullPointerException here
                    // drops the message without updating the screen.
                    if (msg.what == 702) {
                        String resultmsg = (String) msg.obj;
                        if (!TextUtils.isEmpty(resultmsg)) {
                            ArrayList<PhoneNumberBean> beans = PhoneNumberBean.parseString(resultmsg);
                            viewRef.get().addBeans(beans);} else {
                            viewRef.get().addBeans(null);
                        }
                    }
                } catch (NullPointerException e) {

                }
            }
        }

    }
}
