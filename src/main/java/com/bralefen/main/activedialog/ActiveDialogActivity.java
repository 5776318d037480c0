/*
 * Shows an H5 page inside a fullscreen, dialog-like activity whose web area is sized from the page
 * URL's height parameter. Without network, onCreate finishes at once. Otherwise initView reads the
 * URL, token and finish-on-live-end flag from the intent, appends network and app name query
 * parameters, sizes the layout, builds the Sonic-backed web view and loads the page through
 * loadPage. The first load and every later navigation pass isTrustedUrl: trusted URLs load in
 * place, while others are opened through JumpUtils.H5Inner and this activity finishes. Tapping the
 * close button or the backdrop finishes it, and so can a FinishDialogBean event.
 */
package com.bralefen.main.activedialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.engine.logfile.LogManager;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseJsBridgeActivity;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.webview.SonicHelper;
import com.bralefen.webview.SonicWebView;
import com.bralefen.webview.WebViewGoneInfo;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.huajiaostates.WSUtil;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/activity/h5dialog")
public class ActiveDialogActivity extends BaseJsBridgeActivity implements View.OnClickListener {
	public static final String TAG = ActiveDialogActivity.class.getName();
	/**
	 * Holds the intent URL with query parameters appended and is replaced by each trusted URL the
	 * page navigates to. Sizing, cookie sync and error handling read it.
	 */
	public String url;
	private RelativeLayout webContainer;
	private WebView web;
	private SonicWebView sonicWebView;
	private View rootView;
	private Button closeButton;
	private String h5Token;
	/**
	 * When true, the activity stays subscribed to FinishDialogBean events for its whole lifetime.
	 */
	private boolean finishOnLiveEnd;

	private void initView() {
		try {
			url = getIntent().getStringExtra("URL");
			if (getIntent().hasExtra("h5token")) {
				h5Token = getIntent().getStringExtra("h5token");
			}
			if (getIntent().hasExtra("extra_finish_live_end")) {
				finishOnLiveEnd = getIntent().getBooleanExtra("extra_finish_live_end", false);
			}
		} catch (Exception e) {
		}

		// An empty URL ends the activity before any view is bound, so later code checks url before
		// touching views.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showToast(this, StringUtils.getString(R.string.cx1));
			finish();
			return;
		}

		url = appendCommonParams(url);

		rootView = findViewById(com.qihoo.qchatkit.R.id.root_layout);
		rootView.setOnClickListener(this);
		webContainer = (RelativeLayout) findViewById(R.id.ez0);

		// Runs after the parameters are appended because the height parameter is read from url.
		updateLayoutSize();
		closeButton = (Button) findViewById(R.id.a6n);
		if (Utils.isLandscape(this)) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
			lp.setMargins(0, DisplayUtils.dpToPx(0.0F), 0, 0);
			closeButton.setLayoutParams(lp);
		}

		closeButton.setOnClickListener(this);

		// Cookies for the URL and h5 token are synced before the web view exists so the first
		// request carries them.
		CookieUtils.syncCookie(this, url, h5Token);

		sonicWebView = SonicHelper.getInstance(this).buildSonic(url);
		// If Sonic builds no session, no web view is added and nothing loads.
		if (sonicWebView != null) {
			sonicWebView.setUserAgent(HttpUtils.getUserAgent())
					.setJSBridgeMethod(getJsBridgeMethod())
					.setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner"));

			web = sonicWebView.buildWebView(this);
			setupWebView(web);

			ViewUtils.allowMediaAutoPlay(web);

			// -1 is MATCH_PARENT for both width and height.
			webContainer.addView(web, -1, -1);

			sonicWebView.setSonicClient(new SonicWebView.SonicClient() {

				@Override
				public void onPageFinished(SonicWebView sonicView, WebView view, String url) {
					LivingLog.logInfo(TAG, "onPageFinished ");
					findViewById(R.id.ez1).setVisibility(View.GONE);
				}

				@Override
				public void onPageStarted(SonicWebView sonicView, WebView view, String url, Bitmap favicon) {
					findViewById(R.id.ez1).setVisibility(View.VISIBLE);
				}

				@Override
				public void onReceivedError(SonicWebView sonicView, WebView view, int errorCode, String description, String failingUrl) {
					LivingLog.logInfo(TAG, "onReceivedError code=" + errorCode + ",desc=" + description);
					// Host lookup, connect and timeout errors only show a toast. Any other error
					// hands the activity's url field, not failingUrl, to an external ACTION_VIEW
					// handler.
					if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
						ToastUtils.showToast(ActiveDialogActivity.this, StringUtils.getString(R.string.dr));
					} else {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
							ToastUtils.showToast(ActiveDialogActivity.this, StringUtils.getString(R.string.cx2));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					findViewById(R.id.ez1).setVisibility(View.GONE);

					if (view != null) {
						WarningReportService.instance.reportWebError(TAG, failingUrl, errorCode, description, view.getUrl());
					} else {
						WarningReportService.instance.reportWebError(TAG, failingUrl, errorCode, description, "");
					}
				}

				@Override
				public void onReceivedHttpError(SonicWebView sonicView, WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
					// WebResourceRequest.getUrl and WebResourceResponse.getStatusCode need API 21.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						if (view != null) {
							WarningReportService.instance.reportWebError(TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), view.getUrl());
						} else {
							WarningReportService.instance.reportWebError(TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
						}
					}
				}

				@Override
				public void onReceivedSslError(SonicWebView sonicView, WebView view, SslErrorHandler handler, SslError error) {
					// Reported with -1 as the code and the SslError text as the description, plus
					// the view's URL when a view is given.
					if (handler != null && error != null) {
						String url = error.getUrl();
						String stringError = error.toString();
						if (view != null) {
							WarningReportService.instance.reportWebError(TAG, url, -1, stringError, view.getUrl());
						} else {
							WarningReportService.instance.reportWebError(TAG, url, -1, stringError, "");
						}
					}
				}

				@Override
				public boolean onRenderProcessGone(WebView wView, RenderProcessGoneDetail detail) {
					// url here is the activity field. The activity finishes in every case. A true
					// result tells WebView the lost renderer was handled, while false lets the
					// system terminate the app, so H5Utils decides which applies.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone",
								WebViewGoneInfo.getMap("ActiveDialogActivity", detail.didCrash(), url));
						LogManager.getInstance().i("webview", "ActiveDialogActivity onRenderProcessGone " + (detail != null ? detail.didCrash() : " null"));
					}
					finish();
					return H5Utils.instance.isRenderGoneHandled();
				}

				@Override
				public boolean shouldOverrideUrlLoading(SonicWebView sonicView, WebView view, String url) {
					LivingLog.logInfo(TAG, "shouldOverrideUrlLoading url = " + url);
					// App-scheme links are sent to the system and close the dialog, even if no
					// handler exists, and get no parameters appended.
					if (!TextUtils.isEmpty(url) && url.startsWith(XpackConfig.instance.getScheme())) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						intent.setData(uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						finish();
						return true;
					}
					Map<String, String> params = new HashMap<>();
					params.put("network", WSUtil.getNetworkType(ActiveDialogActivity.this));
					params.put("appname", "wuye");
					// Each navigation gets the same network and app name parameters as the first
					// load.
					url = JumpUtils.H5Inner.appendQueryParams(url, params);
					if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith(XpackConfig.instance.getScheme())) {
						// A trusted URL becomes the current url, and returning false lets the
						// WebView load it in place.
						if (isTrustedUrl(url)) {
							ActiveDialogActivity.this.url = url;
							return false;
						} else {
							JumpUtils.H5Inner.open(AppEnvLite.getContext(), url);
							finish();
							return true;
						}

					} else if (url.startsWith("mailto:")) {
						return true;
					} else {
						// Any other scheme is blocked with a toast and a report pairing the
						// current page URL with the rejected one.
						ToastUtils.showToast(ActiveDialogActivity.this, StringUtils.getString(R.string.cx4));
						UserHttpManager.getInstance().reportH5InvalidUrl(ActiveDialogActivity.this.url, url);
						return true;
					}
				}
			});
			loadPage(url);
		}
	}

	/**
	 * Applies the navigation filter to a programmatic load. Cookies are synced for the target. A
	 * trusted URL is wrapped by H5Inner and loaded; an untrusted one opens elsewhere and finishes
	 * this activity. Other schemes only show a toast.
	 */
	private void loadPage(String url) {
		if (!TextUtils.isEmpty(url)) {
			CookieUtils.syncCookie(this, url, h5Token);
			if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith(XpackConfig.instance.getScheme())) {
				if (isTrustedUrl(url)) {
					if (sonicWebView != null) {
						sonicWebView.loadUrl(JumpUtils.H5Inner.wrapUrl(url));
						EventAgentWrapper.onEvent(AppEnvLite.getContext(), "WebViewLoadTimes", "loadUrl", url);
					}
				} else {
					JumpUtils.H5Inner.open(AppEnvLite.getContext(), url);
					finish();
				}
			} else {
				ToastUtils.showToast(this, StringUtils.getString(R.string.cx4));
			}
		}
	}

	/**
	 * Adds the current network type and a fixed app name as query parameters through
	 * JumpUtils.H5Inner.
	 */
	private String appendCommonParams(String url) {
		Map<String, String> params = new HashMap<>();
		params.put("network", WSUtil.getNetworkType(this));
		params.put("appname", "wuye");
		return JumpUtils.H5Inner.appendQueryParams(url, params);
	}

	/**
	 * Allow-list check on the host. Rejects "-." or ".-" runs and backslashes before parsing, then
	 * requires a dotted host of letters, digits and hyphens. Suffixes need a leading dot, so
	 * "evil360.cn" fails while "a.360.cn" passes; only bralefen.com is also accepted bare.
	 */
	private boolean isTrustedUrl(String url) {
		if (url == null) {
			return false;
		}
		try {
			if (url.contains("-.") || url.contains(".-") || url.contains("\\")) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			if (host == null) {
				return false;
			}
			// Locale.US keeps the case folding independent of the device locale before the
			// ASCII-only pattern is applied.
			host = host.toLowerCase(java.util.Locale.US);
			Pattern pattern = Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)+");
			Matcher matcher = pattern.matcher(host);
			if (matcher.matches()) {
				if (host.endsWith(".360.cn")) {
					return true;
				}
				if (host.endsWith(".360.com")) {
					return true;
				}
				if (host.endsWith(".so.com")) {
					return true;
				}
				if (host.endsWith(".360kan.com")) {
					return true;
				}
				if (host.endsWith(".360pay.cn")) {
					return true;
				}
				if (host.endsWith(".kailintv.com")) {
					return true;
				}
				if (host.endsWith(".alipay.com")) {
					return true;
				}
				if (host.equals("bralefen.com") || host.endsWith(".bralefen.com")) {
					return true;
				}
			}
		} catch (Exception ex) {
			// A URL that throws while being checked counts as untrusted.
			return false;
		}
		return false;
	}

	/**
	 * An absent height parameter yields 0, and so does a value NumberUtils cannot parse with the
	 * fallback 0 passed in; sizing treats 0 as unset.
	 */
	private float getHeightParam() {
		Uri uri = Uri.parse(url);
		String heightValue = uri.getQueryParameter("height");
		if (!TextUtils.isEmpty(heightValue))
			return NumberUtils.parseFloat(heightValue, 0.0F);
		return 0.0F;
	}

	/**
	 * The root takes the computed window size and the web container the derived size. Height
	 * ratios at or below 0.1 are ignored.
	 */
	private void updateLayoutSize() {
		float heightRatio = getHeightParam();
		ViewGroup.LayoutParams windowParams = rootView.getLayoutParams();
		int windowWidth = DisplayUtils.getScreenWidth();
		int windowHeight = DisplayUtils.getScreenHeight();
		int width;
		int height;

		if (Utils.isLandscape(this)) {
			// Landscape example with screen width 2400 and height=500: the window is 1800 by 2400,
			// and the container is 1800 × 291 / 500 ≈ 1047 wide and 1800 high.
			windowWidth = DisplayUtils.getScreenWidth() * 3 / 4;
			windowHeight = DisplayUtils.getScreenWidth();
			if (heightRatio > 0.1) {
				width = (int) (windowWidth * (291.0f / heightRatio));
			} else {
				width = windowWidth;
			}
			height = windowWidth;
		} else {
			width = windowWidth;
			height = windowWidth;
			if (heightRatio > 0.1) {
				// Portrait example with screen width 1080 and height=500: the container is 1080
				// wide and 1080 × 500 / 375 = 1440 high. Without the parameter it is 1080 by 1080.
				height = (int) (windowWidth * (heightRatio / 375f));
			}
		}
		windowParams.width = windowWidth;
		windowParams.height = windowHeight;
		rootView.setLayoutParams(windowParams);
		ViewGroup.LayoutParams params = webContainer.getLayoutParams();
		params.width = width;
		params.height = height;
		webContainer.setLayoutParams(params);
	}

	@Override
	protected HashMap<String, Object> getSceneParams() {
		HashMap<String, Object> mapParams = new HashMap<>();
		try {
			String scene = getIntent().getStringExtra("scene");
			mapParams.put("scene", scene);
		} catch (Exception e) {
		}

		return mapParams;
	}

	@Override
	protected void registerJsBridgeMethods(HashMap<String, IJSBridgeMethod> map) {
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps on the backdrop root layout close the dialog just like the close button.
		if (id == R.id.a6n || id == com.qihoo.qchatkit.R.id.root_layout) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With an empty url, initView returned before rootView and webContainer were bound, so
		// resizing is skipped.
		if (!TextUtils.isEmpty(url)) {
			updateLayoutSize();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBarImmersive(false);
		// The title bar is dropped and the window made fullscreen; both must be set before
		// super.onCreate installs the window decor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Without network, the activity finishes before any content or web view is created.
		if (!HttpUtilsLite.isNetworkAvailable(this)) {
			finish();
			return;
		}
		setContentView(R.layout.an);
		initView();
		// The isRegistered check avoids registering twice, which EventBus rejects with an
		// exception.
		if (finishOnLiveEnd && !EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (sonicWebView != null) {
			sonicWebView.onDestroy();
		}
		if (finishOnLiveEnd && EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		// Pairs with the set in onResume so the watcher stops counting this dialog as showing.
		DialogDisturbWatcher.getInstance().setDisturbState(DialogDisturbWatcher.DisturbH5DialogPage, false);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FinishDialogBean bean) {
		// Ignored unless this dialog was opened with the finish-on-live-end flag and the event
		// asks to finish.
		if (finishOnLiveEnd && bean != null && bean.finish) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cookies are re-synced on every resume so values changed meanwhile reach the page's next
		// requests.
		CookieUtils.syncCookie(this, url, h5Token);
		DialogDisturbWatcher.getInstance().setDisturbState(DialogDisturbWatcher.DisturbH5DialogPage, true);
	}

}
