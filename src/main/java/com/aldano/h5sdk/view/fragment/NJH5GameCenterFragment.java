/*
 * Game-center fragment holding a WebView that loads a lobby page, with a title bar, an optional
 * back icon and a load-progress bar. onCreateView binds the views and reads the back-icon flag and
 * start URL from its arguments. initWebView then sets up the settings, clients and a JavaScript
 * bridge and loads the page. The bridge lets page script report the screen type, open a game URL
 * through NJGameCenterController, and change the title bar. The latest instance is kept in a
 * static field so other code can ask it to reload.
 */
package com.aldano.h5sdk.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.h5sdk.NJH5GameCenterSDK;
import com.aldano.h5sdk.NJH5WebViewCallBack;
import com.aldano.h5sdk.NJH5WebViewInterface;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.utils.NJH5ResourceUtil;
import com.aldano.h5sdk.view.controller.NJGameCenterController;

public class NJH5GameCenterFragment extends NJBaseFragment{

    /**
     * Set at the end of onCreateView and cleared in onDestroy, so getGameCenterFragment returns
     * null before the view exists and after destruction.
     */
    public static NJH5GameCenterFragment fragment;
    
    private WebView njh5WebView;
    private NJH5WebViewInterface webViewInterface;
    private ProgressBar mProgressBar;
    
    private RelativeLayout rl_main;
    private RelativeLayout rl_title;
    private ImageView left_back_icon;
    private TextView game_title;

    /**
     * Start URL, and also the reference host that decides which links stay inside the WebView.
     */
    private String gameUrl;

    //上次刷新的时间
    public long refershTime = 0;

    
    public static NJH5GameCenterFragment getGameCenterFragment(){
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("NJH5GameCenterFragment   == " + this );
        View rootView = inflater.inflate(NJH5ResourceUtil.getLayout(getActivity(),"nj_fragment_gamecenter"), container, false);

        rl_main = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_rl_main"));
        rl_title = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_rl_title"));

        left_back_icon = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_left_back_icon"));
        game_title = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_game_title"));
        njh5WebView = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_gamecenter"));
        mProgressBar = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_web_progressbar"));

        // Copies the current layout params and adds a 25dp top margin, which moves the title bar
        // down from the top edge.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(rl_title.getLayoutParams());
        titleLp.setMargins(0, NJH5ResourceUtil.dip2px(getActivity(),25),0,0);
        rl_title.setLayoutParams(titleLp);

        rl_main.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_game_main_bg"));

        Bundle bundle = getArguments();
        
        // With no arguments, or with isCanBack false, the back icon stays hidden.
        if(bundle != null && bundle.getBoolean("isCanBack")){
            left_back_icon.setVisibility(View.VISIBLE);
        }else {
            left_back_icon.setVisibility(View.GONE);
        }
        
        // A missing or empty gameCenterUrl falls back to the built-in lobby address.
        if(bundle != null && !TextUtils.isEmpty(bundle.getString("gameCenterUrl"))){
            gameUrl = bundle.getString("gameCenterUrl");
        }else {
            gameUrl = "https://api.example/gameCenter/index.html#/";
        }
        // Must run after gameUrl is set, because initWebView loads it and the link filter compares
        // hosts against it.
        initWebView();

        // The global SDK flag sets the starting title visibility; the page can change it later
        // through setViewTitle.
        if(NJH5GameCenterSDK.showTitleView){
            rl_title.setVisibility(View.VISIBLE);
        }else {
            rl_title.setVisibility(View.GONE);
        }

        left_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        fragment = this;
        
        return rootView;
    }
    
    public void initWebView(){
        WebSettings mSettings = njh5WebView.getSettings();

        mSettings.setAllowFileAccess(true);
        njh5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //WebView 支持 JS
        mSettings.setJavaScriptEnabled(true);
        //允许通过JS打开新的页面
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setDefaultTextEncodingName("UTF-8");
        mSettings.setBlockNetworkImage(false);

        mSettings.setDisplayZoomControls(true); // 显示控制
        mSettings.setUseWideViewPort(true); //支持viewport
        mSettings.setLoadWithOverviewMode(true); //调整到适合webview, 否则网页内容小，只是在左上角
        //打开本地缓存提供JS调用
        mSettings.setDomStorageEnabled(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Picks the layer type by API level: hardware from KitKat on, software from Honeycomb up
        // to KitKat. Lollipop and later also allow mixed content in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            njh5WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            njh5WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Pre-Kitkat 需要我们手动去切换软件加速类型来避免alpha背景层叠问题
            njh5WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //LOLLIPOP后不能混合使用 http 和 https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            njh5WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote WebView debugging is enabled from Lollipop on, and only when the app is built as
        // debuggable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //安卓4.4以后才有，从逻辑上可以处理成让网页支持debug方式
            WebView.setWebContentsDebuggingEnabled((njh5WebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        njh5WebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with a bad certificate does
                // not open.
                handler.cancel();
            }
            
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.i("shouldInterceptRequest  url = " + url);
                // The default implementation returns null, so both branches let every request load
                // normally; this override only logs the URL.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    return null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("shouldOverrideUrlLoading  url = " + url);
                String host = Uri.parse(url).getHost();
                // Links on the same host as gameUrl, compared ignoring case, load in this WebView.
                // Any other URL, including a scheme with no host such as tel:, goes to the system
                // as ACTION_VIEW, and if no app handles it, the URL is only logged.
                if (host != null && host.equalsIgnoreCase(Uri.parse(gameUrl).getHost())) {
                    //loadUrl重新加载
                    view.loadUrl(url);
                } else {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.i("shouldOverrideUrlLoading  no activity for url = " + url);
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself; each
                // link goes through the branches above.
                return true;
            }
        });
        njh5WebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.i("onProgressChanged  -------------  newProgress = " + newProgress);
                super.onProgressChanged(view, newProgress);
                // The bar stays visible below 100 and hides at 100, when the page reports a full
                // load.
                mProgressBar.setProgress(newProgress);
                if (newProgress != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });


        // Bridge callbacks run off the UI thread, so the callbacks that touch views post their
        // work to the UI thread.
        webViewInterface = new NJH5WebViewInterface(new NJH5WebViewCallBack() {
            @Override
            public void screenType(String type) {
                LogUtil.d("---gameCenter---screenType 游戏方向 type="+type);

                // Stored in the inherited screenType field, which handleGameOrientation reads.
                screenType = type;

            }

            @Override
            public void openPage(String url) {

                LogUtil.d("openPage 跳转二级页面 url="+url);

                // The jump is skipped when the fragment is detached, since there is no activity to
                // start from.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gotoSecondPage(url);
                        }
                    });
                }
            }

            @Override
            public void setViewTitle(boolean isShow, String title, int isShower) {
                // isShow toggles the title bar; an empty title leaves the current text unchanged.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isShow){
                            rl_title.setVisibility(View.VISIBLE);
                        }else {
                            rl_title.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(title)){
                            game_title.setText(title);
                        }
                    }
                });
                
            }

            // Payment requests from the page are only logged; no pay view opens from this
            // fragment.
            @Override
            public void showPayView(String payUrl,String orderNo) {
                LogUtil.i(" showPayView  payUrl:" + payUrl +"   order_no:" +orderNo);
                
            }

        });
        // Page script reaches the bridge methods through the global name myFun.
        njh5WebView.addJavascriptInterface(webViewInterface, "myFun");
        
        //加载页面
        LogUtil.i("NJH5GameCenterFragment  加载页面  gameUrl：" + gameUrl);
        njh5WebView.loadUrl(gameUrl);

    }
    
    
    @Override
    public void onDestroy() {
        LogUtil.i("NJH5GameCenterFragment    onDestroy   ");

        // The WebView is torn down through the base helper before the static reference is cleared.
        onWebViewDestroy(njh5WebView);

        fragment = null;
        
        super.onDestroy();
    }

    private void gotoSecondPage(String url) {
        // Opens the URL in the game activity as a new task instead of inside this WebView.
        NJGameCenterController.getInstance().enterGame(getActivity(),url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The base helpers skip pause and resume while the WebView has no URL.
        onWebViewPause(njh5WebView);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("----------  onResume  --------");
        onWebViewResume(njh5WebView);
    }

    /**
     * Reloads at most once per second. After a reload at 5000 ms, a call at 5800 ms is ignored and
     * a call at 6001 ms reloads again. Nothing happens if the view was never created.
     */
    public void refershGameCenter() {
        LogUtil.i("----------  refershGameCenter  --------");
        long now = System.currentTimeMillis();
        if(njh5WebView != null && now - refershTime > 1000){
            refershTime = now;
            njh5WebView.reload();
        }
    }


}
