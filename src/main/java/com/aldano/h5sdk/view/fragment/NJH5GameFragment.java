/*
 * Hosts an H5 game-center page in one WebView and a payment page in a second WebView shown as an
 * overlay above it. Pages talk to the fragment through a JavaScript bridge named myFun, whose
 * callbacks change the title bars, open games or external links, place orders through NJNetUtils
 * and hand pay data to NJGameCenterController. Shared state ties these together: isEnterGame
 * decides what Back does, gid is parsed from the game URL for the exit dialog, and isDoneLogout
 * carries a logout from the page to the delayed check that runs 1.5 seconds after each resume.
 * Views are bound in onCreateView, which then calls initView, and both WebViews follow the
 * fragment's pause, resume and destroy.
 */
package com.aldano.h5sdk.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.aldano.h5sdk.NJH5GameCenterSDK;
import com.aldano.h5sdk.NJH5WebViewCallBack;
import com.aldano.h5sdk.NJH5WebViewInterface;
import com.aldano.h5sdk.http.NJHttpUtil;
import com.aldano.h5sdk.http.NJNetCallBackToUI;
import com.aldano.h5sdk.http.NJNetUtils;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.utils.NJH5ResourceUtil;
import com.aldano.h5sdk.utils.AldaNoDeviceInfoHelper;
import com.aldano.h5sdk.utils.StatusBarUtil;
import com.aldano.h5sdk.view.activity.NJH5GameActivity;
import com.aldano.h5sdk.view.controller.NJGameCenterController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NJH5GameFragment  进入游戏游戏的Fragment
 */
public class NJH5GameFragment extends NJBaseFragment implements View.OnClickListener {
	/**
	 * Page loaded by initView; its host also decides which links stay inside the game WebView. It
	 * is set only through newInstance.
	 */
	private String gameUrl = "";
	private RelativeLayout rl_game_title, rl_gameDetails_title;
	private ImageView game_left_back_icon, details_left_back_icon, iv_pay_close;
	private TextView game_title, details_title;
	private ProgressBar mProgressBar;
	private WebView njh5WebView;
	private RelativeLayout rl_gotoPay, rl_game, rl_pay_title;
	private WebView nj_pay;
	/**
	 * Set to true by the screenType callback; onBackPressed uses it to choose between the exit
	 * dialog and finishing.
	 */
	private boolean isEnterGame = false;//当前界面是游戏界面还是详情界面 false 详情、true 游戏
	/**
	 * Game id cut from gameUrl in initView; it stays empty when the URL has no gid= part, and it
	 * is passed to the exit dialog.
	 */
	private String gid = "";
	/**
	 * Set by escLogin from the page; read and cleared by the 1001 message after the next resume.
	 */
	private boolean isDoneLogout = false;
	private View rootView;

	/**
	 * TextUtils.isEmpty covers both null and empty, so either one yields the fixed default
	 * game-center URL instead.
	 */
	public static NJH5GameFragment newInstance(String gameUrl) {
		LogUtil.i("NJH5GameFragment  newInstance  gameUrl：" + gameUrl);
		NJH5GameFragment fragment = new NJH5GameFragment();
		fragment.gameUrl = gameUrl;
		if (TextUtils.isEmpty(gameUrl)) {
			fragment.gameUrl = "https://mgapi.gamecenter.example/gameCenter/index.html#/";
		}
		return fragment;
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		// Needs njh5WebView bound, so it is called only at the end of onCreateView.
		WebSettings settings = njh5WebView.getSettings();
		settings.setAllowFileAccess(true);
		njh5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在WebView上
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setBlockNetworkImage(false);
		settings.setDisplayZoomControls(true);
		settings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Lollipop and later, and KitKat, render with hardware layers; Honeycomb up to just below
		// KitKat falls back to software; older versions keep the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			njh5WebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);//webview硬件加速
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				njh5WebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);//webview硬件加速
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				njh5WebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);//webview软件渲染
			}
		}
		// 支持https->http
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			njh5WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		//允许webView 调试
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			// Remote debugging is on only when the host app is built debuggable; the setting is
			// static and so applies to every WebView in the process, nj_pay included.
			WebView.setWebContentsDebuggingEnabled((njh5WebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		njh5WebView.setWebViewClient(new WebViewClient() {
			//处理https请求
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load, so the page stops instead of
				// continuing.
				handler.cancel();
			}


			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Both branches let the WebView fetch the resource itself; the method only adds
				// logging of each URL.
				LogUtil.i("shouldInterceptRequest  url = " + url);
				if (url.startsWith("http") || url.startsWith("https")) {
					return super.shouldInterceptRequest(view, url);
				}
				return null;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the same host as gameUrl, compared without case, load in place; others,
				// including schemes with no host such as tel:, go to the system through
				// ACTION_VIEW, and a missing handler is only logged. Returning true means the
				// WebView never navigates on its own. Example: with gameUrl on a.com, a link to
				// A.COM/list loads here.
				String host = Uri.parse(url).getHost();
				if (host != null && host.equalsIgnoreCase(Uri.parse(gameUrl).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						LogUtil.i("shouldOverrideUrlLoading  no activity for url = " + url);
					}
				}
				return true;
			}
		});

		njh5WebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView webView, int num) {
				super.onProgressChanged(webView, num);
				// Progress 0 to 99 shows the bar; 100 hides it.
				mProgressBar.setProgress(num);
				if (num != 100) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else {
					mProgressBar.setVisibility(View.GONE);
				}
			}

		});
		// Page scripts reach njh5WebViewCallBack through the object named myFun; it is registered
		// before loadUrl so the first page already sees it.
		webViewInterface = new NJH5WebViewInterface(njh5WebViewCallBack);
		njh5WebView.addJavascriptInterface(webViewInterface, "myFun");
		LogUtil.i("NJH5GameDetailFragment  加载页面  gameUrl：" + gameUrl);
		njh5WebView.loadUrl(gameUrl);

		if (!TextUtils.isEmpty(gameUrl)) {

			// Takes the text after the first gid= up to the next ampersand. Example:
			// ...?gid=123&ch=2 splits into "...?" and "123&ch=2", indexOf gives 3, so gid is 123;
			// ...?gid=42 with nothing after yields 42.
			String[] strUrl = gameUrl.split("gid=");
			if (strUrl != null && strUrl.length > 1) {
				int end = strUrl[1].indexOf("&");
				// gid 可能是最后一个参数
				gid = end >= 0 ? strUrl[1].substring(0, end) : strUrl[1];
			}
		}
		LogUtil.i("NJH5GameDetailFragment  gid = " + gid);
	}

	private NJH5WebViewInterface webViewInterface;
	/**
	 * Handlers for calls from the game page; view changes are posted with runOnUiThread since the
	 * bridge may call in off the main thread.
	 */
	private NJH5WebViewCallBack njh5WebViewCallBack = new NJH5WebViewCallBack() {

		@Override
		public void baiduPay(String payUrl) {
			LogUtil.i(" baiduPay  orderId:" + payUrl);
			// Passes the value straight to the controller; no view of this fragment changes here.
			NJGameCenterController.getInstance().showPayView(payUrl);

		}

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
		public void escLogin() {
			super.escLogin();
			// Only recorded here; the 1001 message after the next resume acts on it by finishing
			// or reloading.
			isDoneLogout = true;

		}

		@Override
		public void goLogin() {
			super.goLogin();
			getActivity().finish();
		}

		@Override
		public void gotoPay(String payParam, String payType, String out_trade_no) {
			// Places an order over the network; results arrive in the callbacks below, and fail
			// returns early if the fragment is no longer attached before hopping to the UI thread.
			NJNetUtils.payOrder(payParam, payType, out_trade_no, new NJNetCallBackToUI() {
				@Override
				public void fail(final int code, final String str) {
					LogUtil.i("支付接口返回：code = " + code + "  str = " + str);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (rl_gotoPay != null) {
								rl_gotoPay.setVisibility(View.GONE);
							}
							// 511 reopens the pay view through the controller with an empty URL,
							// 1414 shows the server text alone, and any other code shows the text
							// prefixed with the code.
							if (code == 511) {
								NJGameCenterController.getInstance().showPayView("");
							} else if(code == 1414){
								Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(activity, "error code："+code+"："+str, Toast.LENGTH_LONG).show();
							}
						}
					});
				}

				@Override
				public void success(int code, String jsonStr) {
					// Only code 200 with a non-empty pay_data reaches the controller; other codes
					// and an empty field do nothing, and bad JSON is only printed.
					if (code == 200) {
						try {
							JSONObject returnJo = new JSONObject(jsonStr);
							String payData = returnJo.optString("pay_data");
							if (!TextUtils.isEmpty(payData)) {
								LogUtil.i("支付下单返回的参数：" + payData);
								NJGameCenterController.getInstance().gotoPay(payData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}

		@Override
		public void jumpWebClient(final String strUrl) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//系统自带的浏览器
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The start goes through the SDK's child context rather than the activity, and
					// a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri content_url = Uri.parse(strUrl);
					intent.setData(content_url);
					NJH5GameCenterSDK.getInstance().getChildContext().startActivity(intent);
				}
			});


		}

		@Override
		public void openGame(final String gameurl) {
			LogUtil.i(" openGame  gameurl:" + gameurl);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The controller opens the new game first, then this activity finishes, so the
					// new game replaces the current screen.
					NJGameCenterController.getInstance().enterGame(getActivity(), gameurl);
					getActivity().finish();
				}
			});

		}

		@Override
		public void openPage(final String url) {
			LogUtil.i(" openPage  url:" + url);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NJGameCenterController.getInstance().openThirdPage(getActivity(), url);
				}
			});


		}

		@Override
		public void screenType(String type) {
			// Any screen type marks the fragment as in-game, so Back later goes through the exit
			// dialog, which also receives the stored type; type 0 (portrait) additionally hides
			// the game title bar.
			isEnterGame = true;
			LogUtil.d("---gameDetail---screenType 游戏方向 type=" + type);
			screenType = type;
			if (TextUtils.equals(screenType, "0")) {//竖屏
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						////竖屏使title不显示
						rl_game_title.setVisibility(View.GONE);
					}
				});
			}

		}

		@Override
		public void setViewTitle(final boolean isShow, final String title, final int style) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When shown, style picks one bar: 0 uses the floating details bar, 1 and 3 a
					// fixed bar with a background image and white text and icon, 2 a white bar
					// with black text and icon plus a light status bar. Unknown styles leave both
					// bars as they were; isShow false hides both.
					if (isShow) {
						switch (style) {
							////title position: 0:顶部悬浮 1:顶部固定 2：白色背景
							case 0:
								rl_game_title.setVisibility(View.GONE);
								rl_gameDetails_title.setVisibility(View.VISIBLE);
								break;
							case 1:
								rl_game_title.setVisibility(View.VISIBLE);
								rl_gameDetails_title.setVisibility(View.GONE);
								rl_game.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(), "nj_game_main_bg"));
								game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(), "nj_white")));
								game_left_back_icon.setImageResource(NJH5ResourceUtil.getDrawable(getActivity(), "nj_public_left_back_white"));

								break;
							case 2:
								rl_game_title.setVisibility(View.VISIBLE);
								rl_gameDetails_title.setVisibility(View.GONE);
								rl_game.setBackgroundDrawable(getActivity().getResources().getDrawable(NJH5ResourceUtil.getDrawable(getActivity(), "nj_white")));
								game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(), "nj_black")));
								game_left_back_icon.setImageResource(NJH5ResourceUtil.getDrawable(getActivity(), "nj_public_left_back_black"));

								StatusBarUtil.setLightMode(getActivity());
								break;
							case 3:
								rl_game_title.setVisibility(View.VISIBLE);
								rl_gameDetails_title.setVisibility(View.GONE);
								rl_game.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(), "nj_micro_nj_game_main_bg"));
								game_title.setTextColor(getActivity().getResources().getColor(NJH5ResourceUtil.getColor(getActivity(), "nj_white")));
								game_left_back_icon.setImageResource(NJH5ResourceUtil.getDrawable(getActivity(), "nj_public_left_back_white"));

								break;
						}
					} else {
						rl_game_title.setVisibility(View.GONE);
						rl_gameDetails_title.setVisibility(View.GONE);
					}
					// An empty title keeps the text already on both bars.
					if (!TextUtils.isEmpty(title)) {
						game_title.setText(title);
						details_title.setText(title);
					}
				}
			});


		}

		@Override
		public void showPayView(final String payUrl, final String orderid) {
			LogUtil.i(" showPayView  payUrl:" + payUrl + "   order_no:" + orderid);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadPayView(payUrl, orderid);
				}
			});

		}

		@Override
		public void thirdPartyLogin(String type) {
			LogUtil.i("thirdPartyLogin   thirdName " + type);

		}


	};

	/**
	 * Loads the payment page for one order into nj_pay and shows its overlay. The query carries
	 * order_no plus the base parameters and signature produced by NJHttpUtil, with empty values
	 * removed.
	 */
	public void loadPayView(String webUrl, String order_no) {
		NJHttpUtil nj = NJHttpUtil.getInstance();
		HashMap<String, Object> map = new HashMap<>();
		map.put("order_no", order_no);
		Map<String, Object> params = nj.clearEmptyParam(nj.sortMD5Sign(nj.appendBaseParams(map)));

		StringBuilder sb = new StringBuilder();
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			String key = (String) entry.getKey();
			Object val = entry.getValue();
			if (!TextUtils.isEmpty(key)) {
				// Entries with an empty key are skipped; each kept pair ends with an ampersand.
				sb.append(key).append("=").append(val).append("&");
			}
		}
		// Drops the last ampersand. Example: order_no=A1 and sign=S build order_no=A1&sign=S& and
		// end as order_no=A1&sign=S.
		sb.deleteCharAt(sb.length() - 1);

		// The parameters follow a question mark added to webUrl as given.
		String payInfoUrl = webUrl + "?" + sb.toString();

		// The settings, clients and bridge below are applied again on every call, so each order
		// replaces the previous ones on the same nj_pay.
		WebSettings settingspay = nj_pay.getSettings();
		settingspay.setAllowFileAccess(true);
		nj_pay.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在WebView上
		settingspay.setJavaScriptEnabled(true);
		settingspay.setJavaScriptCanOpenWindowsAutomatically(true);
		settingspay.setDefaultTextEncodingName("UTF-8");
		settingspay.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		settingspay.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settingspay.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settingspay.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			nj_pay.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);//webview硬件加速
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				nj_pay.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);//webview硬件加速
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				nj_pay.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);//webview软件渲染
			}
		}
		//允许webView 调试
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled((nj_pay.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		nj_pay.setWebViewClient(new WebViewClient() {
			//处理https请求
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LogUtil.i("nj_pay  onReceivedSslError error = " + error.toString());
				handler.cancel();
			}


			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogUtil.i("nj_pay  shouldInterceptRequest url = " + url);
				if (url.startsWith("http") || url.startsWith("https")) {
					return super.shouldInterceptRequest(view, url);
				}
				return null;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				// Same rule as the game WebView, but the reference host is the pay page's webUrl
				// rather than gameUrl.
				if (host != null && host.equalsIgnoreCase(Uri.parse(webUrl).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						LogUtil.i("nj_pay  shouldOverrideUrlLoading  no activity for url = " + url);
					}
				}
				return true;
			}
		});

		nj_pay.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView webView, int num) {
				super.onProgressChanged(webView, num);
			}

		});
		// Bridge for the pay page; it handles only closing the overlay and placing the order,
		// under the same name myFun as the game page.
		NJH5WebViewInterface payInterface = new NJH5WebViewInterface(new NJH5WebViewCallBack() {

			@Override
			public void closePayView() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rl_gotoPay != null) {
							rl_gotoPay.setVisibility(View.GONE);
						}
					}
				});

			}

			@Override
			public void gotoPay(String payParam, String payType, String out_trade_no) {
				// Unlike the game page's handler, every failure other than 511 shows the code and
				// message, and a 200 success hides the overlay before handing pay_data to the
				// controller.
				NJNetUtils.payOrder(payParam, payType, out_trade_no, new NJNetCallBackToUI() {
					@Override
					public void fail(final int code, final String str) {
						LogUtil.i("支付接口返回：code = " + code + "  str = " + str);
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (rl_gotoPay != null) {
									rl_gotoPay.setVisibility(View.GONE);
								}
								if (code == 511) {
									NJGameCenterController.getInstance().showPayView("");
								} else {
									Toast.makeText(activity, "错误码：" + code + " 错误信息：" + str, Toast.LENGTH_LONG).show();
								}
							}
						});
					}

					@Override
					public void success(int code, String jsonStr) {
						if (code == 200) {
							try {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (rl_gotoPay != null) {
											rl_gotoPay.setVisibility(View.GONE);
										}
									}
								});
								JSONObject returnJo = new JSONObject(jsonStr);
								String payData = returnJo.optString("pay_data");
								if (!TextUtils.isEmpty(payData)) {
									LogUtil.i("支付下单返回的参数：" + payData);
									NJGameCenterController.getInstance().gotoPay(payData);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
		nj_pay.addJavascriptInterface(payInterface, "myFun");
		LogUtil.d("调起支付方式界面 payInfoUrl= " + payInfoUrl);

		nj_pay.loadUrl(payInfoUrl);
		// The overlay becomes visible once loading starts; Back, the close icon, closePayView and
		// order results hide it again.
		rl_gotoPay.setVisibility(View.VISIBLE);
	}

	public void onBackPressed() {
		LogUtil.i("onBackPressed---detailfragment");
		// Back first dismisses a visible pay overlay; only otherwise does it leave, through the
		// exit dialog once a screen type has marked the game as entered, or by finishing the
		// activity on the details page.
		if (rl_gotoPay != null && rl_gotoPay.getVisibility() == View.VISIBLE) {////如果支付界面在显示则让支付界面消失
			rl_gotoPay.setVisibility(View.GONE);
		} else {//否则隐藏整个界面
			if (isEnterGame) {//如果是已经进入游戏
				((NJH5GameActivity) getActivity()).showExitGameDialogFragment(screenType, gid);
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both back icons share Back handling; the pay close icon only hides the overlay and never
		// leaves the page.
		if (v == game_left_back_icon) {
			onBackPressed();
		} else if (v == details_left_back_icon) {
			onBackPressed();
		} else if (v == iv_pay_close) {
			if (rl_gotoPay != null) {
				rl_gotoPay.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("onCreateView----------------");
		// Layout, ids and drawables are looked up by name through NJH5ResourceUtil, so renaming a
		// resource means changing these strings.
		rootView = inflater.inflate(NJH5ResourceUtil.getLayout(getActivity(), "nj_fragment_game"), container, false);
		rl_game = (RelativeLayout) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_rl_game"));
		rl_game_title = (RelativeLayout) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_rl_game_title"));
		rl_gameDetails_title = (RelativeLayout) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_rl_gameDetails_title"));
		game_left_back_icon = (ImageView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_game_left_back_icon"));
		details_left_back_icon = (ImageView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_details_left_back_icon"));
		game_title = (TextView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_game_title"));
		details_title = (TextView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_details_title"));
		njh5WebView = (WebView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_gamecenter"));
		rl_gotoPay = (RelativeLayout) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_rl_gotoPay"));
		rl_pay_title = (RelativeLayout) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_rl_pay_title"));
		iv_pay_close = (ImageView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_iv_pay_close"));
		nj_pay = (WebView) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_pay"));
		mProgressBar = (ProgressBar) rootView.findViewById(NJH5ResourceUtil.getId(getActivity(), "nj_web_progressbar"));

		// Copies the title bar's layout params and pushes the bar 25 dp down from the top.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				rl_game_title.getLayoutParams());
		params.setMargins(0, NJH5ResourceUtil.dip2px(getActivity(), 25), 0, 0);
		rl_game_title.setLayoutParams(params);
		game_left_back_icon.setOnClickListener(this);
		details_left_back_icon.setOnClickListener(this);
		// The pay overlay starts hidden until loadPayView shows it.
		rl_gotoPay.setVisibility(View.GONE);
		rl_game.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(), "nj_game_main_bg"));
		iv_pay_close.setOnClickListener(this);
		// Runs last because it uses the WebView and progress bar bound above.
		initView();
		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("NJH5GameFragment    onDestroy   ");
		// The controller is told the page closed before both WebViews are destroyed; pending 1001
		// messages are then dropped so the login check does not run after destroy.
		NJGameCenterController.getInstance().gamePageClosed();
		onWebViewDestroy(njh5WebView);
		onWebViewDestroy(nj_pay);

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		onWebViewPause(njh5WebView);
		onWebViewPause(nj_pay);
		// Cancels a pending login check so it cannot fire while the page is paused.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onWebViewResume(njh5WebView);
		onWebViewResume(nj_pay);

		// Clearing first keeps at most one check pending; it fires 1500 ms after each resume.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessageDelayed(1001, 1500);
	}

	/**
	 * Handles only message 1001, the delayed login check scheduled by onResume.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				// Does nothing until device info exists. Then it asks the page for login info and,
				// after a logout, finishes when the third-party token is empty or otherwise
				// reloads the game page once and clears the flag.
				if (AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (njh5WebViewCallBack != null) {
								njh5WebViewCallBack.getLoginInfo();
							}
							if (isDoneLogout) {
								if (TextUtils.isEmpty(AldaNoDeviceInfoHelper.getInstance().getsDeviceInfo().getThirdToken())) {
									getActivity().finish();

								} else {
									if (isDoneLogout) {
										njh5WebView.reload();
										isDoneLogout = false;
									}
								}
							}
						}
					});
				}


			}
		}
	};

}
