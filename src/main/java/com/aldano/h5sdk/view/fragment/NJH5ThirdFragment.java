/*
 * Shows one web page in a WebView under a native title bar and lets the page's scripts drive that
 * bar and the host activity. newInstance stores the URL. onCreateView inflates the layout by
 * resource name, binds the views, places the title bar and takes a title from the URL. It then
 * calls initView, which configures the WebView, exposes a callback object to JavaScript and starts
 * loading. Each callback method posts its work to the UI thread to close the activity, open a game
 * or restyle the bar. Pause, resume and view teardown are forwarded to the base class WebView
 * helpers.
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

import com.aldano.h5sdk.NJH5WebViewCallBack;
import com.aldano.h5sdk.NJH5WebViewInterface;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.utils.NJH5ResourceUtil;
import com.aldano.h5sdk.utils.StatusBarUtil;
import com.aldano.h5sdk.view.controller.NJGameCenterController;

public class NJH5ThirdFragment extends NJBaseFragment implements View.OnClickListener {
    private View rootView;
    private WebView njh5WebView;
    /**
     * Only newInstance assigns this. The empty default makes onCreateView skip title parsing and
     * leaves the title blank when no URL was given.
     */
    private String pageUrl="";
    private ProgressBar mProgressBar;
    private RelativeLayout rl_game;
    private RelativeLayout rl_game_title;
    private ImageView game_left_back_icon;
    private TextView game_title;
    private String pageTitle="";

    /**
     * Use this instead of the constructor, because the URL stored here is what onCreateView parses
     * and initView loads.
     */
    public static NJH5ThirdFragment newInstance(String pageUrl) {
        LogUtil.i("NJH5GameFragment  newInstance  pageUrl："+pageUrl);
        NJH5ThirdFragment fragment = new NJH5ThirdFragment();
        fragment.pageUrl=pageUrl;
        return fragment;
    }

    /**
     * Requires njh5WebView, mProgressBar and the title views to be bound already, so it runs only
     * at the end of onCreateView.
     */
    public void initView() {
        WebSettings webSettings =njh5WebView.getSettings();
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        njh5WebView.setScrollBarStyle(0);//设置滚动条的样式
        webSettings.setJavaScriptEnabled(true);//设置支持javascript脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置可以自动打开窗口
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码
        webSettings.setBlockNetworkImage(false);
        webSettings.setDisplayZoomControls(true);//是否显示缩放按钮
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);//开启本地DOM(开启localStorage)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//支持内容重新布局
        // The layer type depends on the API level. Lollipop and later also get mixed-content
        // compatibility and a hardware layer, KitKat gets a hardware layer, Honeycomb up to below
        // KitKat gets a software layer, and anything older is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            njh5WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            njh5WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            njh5WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
            if (Build.VERSION.SDK_INT >=  21) {
                njh5WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Remote debugging of page contents follows the app's own build flag: a nonzero
            // FLAG_DEBUGGABLE bit enables it, otherwise it is switched off.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
                WebView.setWebContentsDebuggingEnabled((njh5WebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        njh5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }

            /**
             * 只交给父类处理 http/https 请求，其他协议直接返回 null
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.i("shouldInterceptRequest  url = " +  url);
                // Returning null, as the base class also does here, lets the WebView fetch the
                // resource itself, so no request is replaced.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return super.shouldInterceptRequest(view, url);
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose host matches the host of pageUrl, ignoring case, stay in this
                // WebView. Every other link, including ones with no host at all, goes to the
                // system as ACTION_VIEW. Returning true in both cases means the WebView never
                // navigates on its own.
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                    view.loadUrl( url);// 在当前的webview中跳转到同一站点的新url
                } else {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // If no installed app handles the link, it is only logged and the current
                        // page stays.
                        LogUtil.i("shouldOverrideUrlLoading  no activity for url = " + url);
                    }
                }
                return true;
            }
        });

        njh5WebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is shown while progress is below 100 and hidden once the page reports
                // 100.
                mProgressBar.setProgress(newProgress);
                if (newProgress != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // The page reaches the callback below through this object under the JavaScript name
        // "myFun". It is added before loadUrl so the name exists when the first page's scripts
        // run.
        webViewInterface=new NJH5WebViewInterface(njh5WebViewCallBack);
        njh5WebView.addJavascriptInterface(webViewInterface, "myFun");
        LogUtil.i("NJH5GameDetailFragment  加载页面  pageUrl："+pageUrl);
        njh5WebView.loadUrl(pageUrl);
    }
    /**
     * 返回键监听
     */
    public void onBackPressed() {
        // Closes the whole host activity instead of stepping back through the WebView history.
        LogUtil.i("onBackPressed---detailfragment");
        getActivity().finish();
    }

    private NJH5WebViewInterface webViewInterface;
    /**
     * Calls from JavaScript interface objects arrive on a WebView background thread, so every
     * method here moves its view and activity work onto the UI thread.
     */
    private NJH5WebViewCallBack njh5WebViewCallBack = new NJH5WebViewCallBack() {
        @Override
        public void closePage() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }

        @Override
        public void openGame(final String url) {
            LogUtil.i(" openGame  gameurl:"+url);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The game is started from this activity, and then this activity is finished.
                    NJGameCenterController.getInstance().enterGame(getActivity(),url);
                    getActivity().finish();
                }
            });

        }

        @Override
        public void setViewTitle(final boolean show, final String title, final int style) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When show is false, or style is 0, the bar is hidden. Style 1 uses the main
                    // background with white text and icon, 2 uses white with black text and icon
                    // plus a light status bar, and 3 uses the alternate background with white. Any
                    // other style with show true leaves the bar as it was.
                    if(show){
                        if(style==0){
                            rl_game_title.setVisibility(View.GONE);
                        }else if(style==1){
                            rl_game_title.setVisibility(View.VISIBLE);
                            rl_game.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_game_main_bg"));
                            game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(),"nj_white")));
                            game_left_back_icon.setImageResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_public_left_back_white"));
                        }else if(style==2){
                            rl_game_title.setVisibility(View.VISIBLE);
                            rl_game.setBackgroundDrawable(getActivity().getResources().getDrawable(NJH5ResourceUtil.getDrawable(getActivity(),"nj_white")));
                            game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(),"nj_black")));
                            game_left_back_icon.setImageResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_public_left_back_black"));

                            StatusBarUtil.setLightMode(getActivity());

                        }
                        else if(style==3){
                            rl_game_title.setVisibility(View.VISIBLE);
                            rl_game.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_micro_nj_game_main_bg"));
                            game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(),"nj_white")));
                            game_left_back_icon.setImageResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_public_left_back_white"));
                        }
                    }else{
                        rl_game_title.setVisibility(View.GONE);
                    }
                    // Runs whatever show and style are. A null or empty title keeps the previous
                    // text.
                    if(!TextUtils.isEmpty(title)){
                        game_title.setText(title);
                    }
                }
            });

        }
    };


    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener.
        if(v == game_left_back_icon){
            onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i( "onCreateView----------------");
        // The layout and view IDs are looked up by name at run time rather than through generated
        // R constants.
        rootView = inflater.inflate(NJH5ResourceUtil.getLayout(getActivity(), "nj_fragment_third"), container, false);
        rl_game=rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_rl_game"));
        rl_game_title=rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_rl_game_title"));
        game_left_back_icon=rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_game_left_back_icon"));
        game_title=rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_game_title"));


        njh5WebView = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(),"nj_nj_gamecenter"));
        mProgressBar = rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_web_progressbar"));



        // Builds new params from the bar's current width and height and adds a 25dp top margin
        // before making the bar visible.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(rl_game_title.getLayoutParams());
        layoutParams.setMargins(0,NJH5ResourceUtil.dip2px(getActivity(),25),0,0);
        rl_game_title.setLayoutParams(layoutParams);
        rl_game_title.setVisibility(View.VISIBLE);

        game_left_back_icon.setOnClickListener(this);
        rl_game.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_game_main_bg"));

        // 标题取自 url 中最后一个 pageTitle= 之后的内容
        if(!TextUtils.isEmpty(pageUrl)){
            // For a URL ending in "&pageTitle=Games" the split gives two parts, and the last one,
            // "Games", becomes the title. Anything after the marker is kept verbatim and
            // undecoded, so "pageTitle=A&b=2" yields "A&b=2". A URL ending in "pageTitle=" splits
            // into one part, because split drops trailing empty strings, so the title stays empty.
            String[] titleArr=pageUrl.split("pageTitle=");
            if(titleArr!=null&&titleArr.length>1){
                pageTitle=titleArr[titleArr.length-1];
            }

        }
        game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(),"nj_white")));
        game_title.setText(pageTitle);

        // Runs last because it needs the WebView and progress bar bound above.
        initView();
        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The WebView is torn down before the fragment's view hierarchy is released.
        onWebViewDestroy(njh5WebView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards to the base class helper after the fragment itself pauses; onResume mirrors
        // this below.
        onWebViewPause(njh5WebView);
    }

    @Override
    public void onResume() {
        super.onResume();
        onWebViewResume(njh5WebView);
    }
}
