/*
 * Shows a rules page as one step of the anchor flow run by AnchorActivity, with a confirm button
 * that either completes the flow or passes control to the router. onViewCreated wires the top bar
 * and the confirm button, then setupWebView builds a sonic-backed WebView into the container and
 * loads a fixed page. The client callbacks share loadingView and errorView: they show the spinner
 * when a page starts, hide it when the page finishes or fails, and show the error view on network
 * failures. HTTP, SSL and load errors are also sent to WarningReportService.
 */
package com.bralefen.me.anchor.fragment

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.engine.logfile.LogManager
import com.ixvavan.kuaiya.R
import com.bralefen.env.AppEnvLite
import com.bralefen.env.H5Utils
import com.bralefen.main.activedialog.ActiveDialogActivity
import com.bralefen.me.anchor.AnchorActivity
import com.bralefen.me.anchor.AnchorRouter
import com.bralefen.network.HttpUtils
import com.bralefen.network.service.warning.WarningReportService
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.CookieUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.ViewUtils
import com.bralefen.views.TopBarView
import com.bralefen.views.common.ViewError
import com.bralefen.webview.SonicHelper
import com.bralefen.webview.SonicWebView
import com.bralefen.webview.WebViewGoneInfo

class AnchorPactFragment : Fragment() {
    /**
     * Walks up the parent fragment chain and stops at the first ancestor that implements
     * AnchorRouter. If there is none, the loop ends on null and the hosting activity is tried
     * instead. Because of the as? cast, the result is null when neither matches, and every
     * router?. call below then does nothing. Being lazy, the value is computed on first access and
     * then kept.
     */
    val router: AnchorRouter? by lazy {
        var parentFragment: Fragment? = this.parentFragment
        while (true) {
            if (parentFragment == null) {
                break
            } else if (parentFragment is AnchorRouter) {
                break
            } else {
                parentFragment = parentFragment.parentFragment
            }
        }
        (parentFragment ?: activity) as? AnchorRouter
    }

    /**
     * Holds the WebView that setupWebView adds. It is emptied at the start of each setupWebView
     * call.
     */
    private var webContainer: RelativeLayout? = null
    /**
     * Visible while a page loads and hidden once it finishes or fails. Other classes can read it,
     * but only onViewCreated assigns it.
     */
    var loadingView: View? = null
        private set
    var errorView: ViewError? = null
        private set

    // for sonic
    private var sonicWebView: SonicWebView? = null

    companion object {
        /**
         * Stores both strings in the arguments Bundle under "param1" and "param2", so they are
         * restored when the framework recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AnchorPactFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString("param1")
            val param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching, because the fragment manager adds the returned
        // view to container itself.
        return inflater.inflate(R.layout.ty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topBar: TopBarView = view.findViewById(R.id.dzy)
        val confirm: TextView = view.findViewById(R.id.e1y)
        webContainer = view.findViewById(com.qihoo.qchatkit.R.id.webview)
        loadingView = view.findViewById(com.qihoo.qchatkit.R.id.loading_view)
        errorView = view.findViewById(com.qihoo.qchatkit.R.id.error_view)

        topBar.mCenter.text = "星河直播平台管理规定"
        topBar.mLeft.setOnClickListener {
            router?.back(null)
        }

        // This plain cast throws ClassCastException unless the host is an AnchorActivity.
        // isLastStep is read only once, so both the label and the click action reflect the step at
        // the time the view was created.
        val activity = activity as AnchorActivity
        val endStep = activity.isLastStep()

        confirm.text = if (endStep) "我知道了" else "我知道了 下一步"
        // On the last step the click completes the flow through the activity. Otherwise it calls
        // showError on the router, which does nothing when no router was found.
        confirm.setOnClickListener {
            if (endStep) activity.complete()
            else router?.showError()
        }

        // Runs after loadingView and errorView are assigned, because the client callbacks read
        // them.
        setupWebView()
    }

    private fun setupWebView() {
        // Clearing the container first keeps a repeated call from stacking a second WebView.
        webContainer?.removeAllViews()
        val url = "https://activity.live-platform.example/pagenew/anchor-rules/index.html"
        // Cookies for the page URL are synced before the WebView is built and the load begins.
        CookieUtils.syncCookie(context, url, "")
        // When buildSonic returns null, no view is added and no client is set. The later null-safe
        // loadUrl call then does nothing.
        sonicWebView = SonicHelper.getInstance(context).buildSonic(url)
        sonicWebView?.setUserAgent(HttpUtils.getUserAgent())
        if (sonicWebView != null) {
            val webView = sonicWebView?.buildWebView(context)
            ViewUtils.allowMediaAutoPlay(webView)
            webContainer?.addView(webView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            sonicWebView?.setSonicClient(object : SonicWebView.SonicClient {
                override fun shouldOverrideUrlLoading(sonicWebView: SonicWebView?, view: WebView?, url: String?): Boolean {
                    return true
                }

                override fun onPageStarted(sonicWebView: SonicWebView?, view: WebView?, url: String?, favicon: Bitmap?) {
                    // Each page start also hides any earlier error view, so a retry clears the
                    // error state.
                    loadingView?.visibility = View.VISIBLE
                    errorView?.visibility = View.GONE
                }

                override fun onPageFinished(sonicWebView: SonicWebView?, view: WebView?, url: String?) {
                    loadingView?.visibility = View.GONE
                }

                override fun onReceivedHttpError(sonicWebView: SonicWebView?, view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    LivingLog.logInfo("sonicWebView", "---onReceivedHttpError")
                    // request.url needs API 21, so on older versions the method returns before
                    // reading it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return
                    }
                    // request and errorResponse are force-unwrapped here, so a null value throws
                    // NullPointerException.
                    val realUrl = request!!.url.toString()
                    WarningReportService.reportWebError("BaseFragment", realUrl, errorResponse!!.statusCode, errorResponse.reasonPhrase, view?.url)
                }

                override fun onReceivedSslError(sonicWebView: SonicWebView?, view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    LivingLog.logInfo("sonicWebView", "---onReceivedSslError")
                    // Returns early when either value is null. The report uses -1 as its status
                    // because an SSL error has no HTTP code.
                    if (handler == null || error == null) {
                        return
                    }
                    val realUrl = error.url
                    val errorStr = error.toString()
                    WarningReportService.reportWebError(ActiveDialogActivity.TAG, realUrl, -1, errorStr, view?.url)
                }

                override fun onReceivedError(sonicWebView: SonicWebView?, view: WebView?, errorCode: Int, errorDescription: String?, failingUrl: String?) {
                    LivingLog.logInfo("BaseFragment", "onReceivedError code=${errorCode},desc=$errorDescription")
                    // webView here is the local value captured from setupWebView, not the view
                    // parameter.
                    webView?.onReceivedError()
                    WarningReportService.reportWebError("BaseFragment", failingUrl, errorCode, errorDescription, view?.url)
                    // Only connect, timeout and host-lookup failures show the toast and the error
                    // view, and the retry button reloads the same WebView. Other error codes are
                    // only reported.
                    if (errorCode == android.webkit.WebViewClient.ERROR_CONNECT
                            || errorCode == android.webkit.WebViewClient.ERROR_TIMEOUT
                            || errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.dr))
                        errorView?.apply{
                            visibility = View.VISIBLE
                            retryButton.setOnClickListener {
                                webView?.reload()
                            }
                        }
                    }
                    // The spinner is hidden for every error code, whether or not the error view is
                    // shown.
                    loadingView?.visibility = View.GONE
                }

                /**
                 * Notify the host application that the given webview's render process has exited.
                 * Return true if host application handled the situation to keep app alive, or false to let
                 * Android framework handle it by finishing the application's process.
                 * @param view
                 * @param detail
                 * @return whether the app can keep running safely after this error
                 */
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    // RenderProcessGoneDetail.didCrash needs API 26, so the event and the log line
                    // are sent only on O and above. url is the captured page address, not the
                    // view's current URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone",
                                WebViewGoneInfo.getMap("AnchorPactFragment", detail?.didCrash() ?: false, url));
                        LogManager.getInstance().i("webview", "AnchorPactFragment onRenderProcessGone " + detail?.didCrash())
                    }
                    // Whether the app keeps running is decided by H5Utils.shouldKeepAppAlive, not
                    // by this fragment.
                    return H5Utils.shouldKeepAppAlive();
                }
            })
        }
        // Loading starts only after the client is set, so the first onPageStarted reaches the
        // callbacks above.
        sonicWebView?.loadUrl(url)
    }
}
