/*
 * Fetches a cipher for a scene and data payload and shows it in a sheet at the bottom in portrait
 * or the right in landscape. It copies the cipher's content to the clipboard and offers buttons
 * that open QQ or WeChat. onCreate reads the arguments, onViewCreated wires the buttons and starts
 * loadCipher, and the request listener toggles the loading and error views and calls showCipher on
 * success. The pending HttpTask is kept so onDismiss can cancel it, and the Listener is told of
 * the dismiss and then dropped.
 */
package com.bralefen.cipher

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.gson.JsonObject
import com.bralefen.manager.TreasureBoxManager
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.ixvavan.kuaiya.R

class CipherShareDialogFragment: DialogFragment() {
    
    private var cipherTextView: TextView? = null
    private var loadingView: ViewLoading? = null
    private var errorView: ViewError? = null
    private val qqPackage: String = "com.tencent.mobileqq"
    private val wechatPackage: String = "com.tencent.mm"
    /**
     * Holds the latest request. Each loadCipher call overwrites it and onDismiss cancels it.
     */
    private var cipherTask: HttpTask? = null
    /**
     * The listener is not kept in arguments, so a recreated fragment has none until setListener is
     * called again. It is cleared in onDismiss so it runs once per dismiss.
     */
    private var listener: Listener? = null
    private var scene: String = ""
    private var data: String = ""
    private var roomId: String = ""
    private var liveId: String = ""

    companion object {
        @JvmStatic
        fun newInstance(scene: String?, data: String?):CipherShareDialogFragment{
            val args = Bundle()
            // Null inputs are stored as empty strings, so with these arguments the data key always
            // exists and the JSON fallback in onCreate is not used. roomId and liveId are never
            // put here and read back empty.
            args.putString("scene", scene ?: "")
            args.putString("data", data ?: "")
            return CipherShareDialogFragment().also { it.arguments = args }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.CipherShareDialogStyle)
        arguments?.let {
            scene = it.getString("scene") ?: ""
            roomId = it.getString("roomId") ?: ""
            liveId = it.getString("liveId") ?: ""
            // This is the fallback payload built from the two ids, for example
            // {"room_id":"","live_id":""} when neither key is present. It is used only if the data
            // key is missing.
            val obj = JsonObject().also { obj ->
                obj.addProperty("room_id", roomId)
                obj.addProperty("live_id", liveId)
            }
            data = it.getString("data") ?: obj.toString()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog already exists by onCreateView, so its window attributes can be adjusted
        // before the content is inflated.
        updateWindowLayout()
        return inflater.inflate(R.layout.dialog_cipher_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cipherTextView = view.findViewById(R.id.cipher_text)
        errorView = view.findViewById(com.qihoo.qchatkit.R.id.error_view)
        loadingView = view.findViewById(com.qihoo.qchatkit.R.id.loading_view)
        errorView?.setBackgroundColor(errorView!!.resources.getColor(com.qihoo.qchatkit.R.color.white))
        loadingView?.setBackgroundColor(loadingView!!.resources.getColor(com.qihoo.qchatkit.R.color.white))
        view.findViewById<View>(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener {
            hideErrorView()
            loadCipher(scene, data)
        }
        view.findViewById<TextView>(R.id.cancel_button).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.share_qq).setOnClickListener {
            launchApp(qqPackage, StringUtils.getString(R.string.dialog_uninstall_qq))
        }
        view.findViewById<View>(R.id.share_wechat).setOnClickListener {
            launchApp(wechatPackage, StringUtils.getString(R.string.dialog_uninstall_wchat))
        }
        loadCipher(scene, data)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        cipherTask?.cancel()
        listener?.onDismiss()
        listener = null
    }

    private fun loadCipher(scene: String, data: String){
        showLoading()
        val cipherManager = CipherManager.instance
        cipherTask = cipherManager.requestCipher(scene, data, object : ModelRequestListener<CipherData> {
            override fun onAsyncResponse(model: CipherData?) {

            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, model: CipherData?) {
                // context is null once the fragment is detached, and then only the toast is
                // skipped; the views are still updated.
                context?.let { ToastUtils.showToast(it, msg) }
                hideLoading()
                showErrorView()
            }

            override fun onResponse(model: CipherData?) {
                hideLoading()
                if (model == null){
                    showErrorView()
                    return
                }
                showCipher(model)
                // showCipher records the MD5 of cipher_content before the same text is put on the
                // clipboard. A null content becomes an empty string in both places.
                cipherManager.copyToClipboard(model.cipher_content ?: "")
            }
        })
    }

    private fun showCipher(cipherData: CipherData?){
        cipherTextView?.text = cipherData?.cipher
        CipherManager.instance.shareCipherLink(cipherData?.cipher_content ?: "")
    }

    fun showLoading(){
        loadingView?.let {
            it.visibility = View.VISIBLE
        }
    }

    fun hideLoading(){
        loadingView?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Only a GONE view is made visible, so an INVISIBLE error view stays as it is. hideErrorView
     * likewise only hides a VISIBLE one.
     */
    private fun showErrorView(){
        errorView?.let {
            if (it.visibility == View.GONE){
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun hideErrorView(){
        errorView?.let {
            if (it.visibility == View.VISIBLE){
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Shows null_notice when the package is not installed and a failure toast if starting it
     * throws. shareStartTime is recorded only after startActivity returns. dismiss() runs in every
     * case, even with no context.
     */
    private fun launchApp(packageName: String, null_notice: String) {
        context?.let {
            if (Utils.isAppInstalled(it, packageName)) {
                try {
                    val intent = it.packageManager.getLaunchIntentForPackage(packageName)
                    it.startActivity(intent)
                    TreasureBoxManager.getInstance().shareStartTime = System.currentTimeMillis()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(it, StringUtils.getString(R.string.launch_app_failed))
                }
            } else {
                ToastUtils.showToast(it, null_notice)
            }
        }
        dismiss()
    }

    fun updateWindowLayout() {
        // Zeroing the decor view padding lets the panel reach the screen edges chosen by the
        // gravity below.
        dialog?.let { d ->
            d.window?.let { w ->
                w.decorView?.setPadding(0, 0, 0, 0)
            }
        }
        // The attributes object is edited in place and then assigned back, which is what makes the
        // window apply the changes. With no dialog or window, every step is skipped.
        val lp = dialog?.window?.attributes
        // Landscape: full-height panel on the right; portrait: panel at the bottom
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp?.let { it.width = DisplayUtils.screenWidth }
            lp?.let { it.height = ViewGroup.LayoutParams.MATCH_PARENT }
            lp?.let { it.gravity = Gravity.RIGHT }
            lp?.let { it.windowAnimations = R.style.RightDialogAnimation }
        } else {
            lp?.let { it.width = ViewGroup.LayoutParams.MATCH_PARENT }
            lp?.let { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }
            lp?.let { it.gravity = Gravity.BOTTOM }
            lp?.let { it.windowAnimations = R.style.BottomDialogAnimation }
        }
        dialog?.window?.attributes = lp
    }

    /**
     * CreateCipherActivity calls this both for a new fragment and for one the fragment manager
     * restored.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onDismiss()
    }

}
