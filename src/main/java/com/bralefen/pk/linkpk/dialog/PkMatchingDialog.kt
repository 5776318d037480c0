/*
 * Shows a bottom dialog while a PK match is in progress, playing a matching animation, with one
 * cancel button. Pressing cancel sends an asynchronous cancel request for the liveId and pkType
 * fixed at construction, then dismisses the dialog at once. The request's callbacks therefore run
 * after the dialog has closed. A confirmed cancel notifies the PkMatchingListener and shows a
 * toast, and a failed one shows only an error toast.
 */
package com.bralefen.pk.linkpk.dialog

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.competition.views.PkDialogTopBar
import com.bralefen.pk.linkpk.LinkPkUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

class PkMatchingDialog private constructor(
    activity: Activity,
    private val liveId: String,
    private val pkType: Int,
) : BottomShowDialog(activity, R.style.fq) {

    private var listener: PkMatchingListener? = null

    fun setListener(listener: PkMatchingListener?) {
        this.listener = listener
    }

    fun getListener(): PkMatchingListener? {
        return listener
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.ss -> {
                // This request is asynchronous, so its callbacks reach the listener and context
                // through this dialog after dismiss() below has already run.
                LinkPkUtils.cancelMatch(liveId, pkType, object : ModelRequestListener<BaseBean> {
                    override fun onResponse(response: BaseBean?) {
                        // A null body or a non-zero errno is routed to onFailure with an empty
                        // message, so the fallback string is shown. For example, errno 5 leads to
                        // onFailure(null, -1, "", null), and the toast shows R.string.bkf.
                        if (response == null || response.errno != 0) {
                            onFailure(null, -1, "", null)
                            return
                        }
                        // The listener hears only about a confirmed cancel, so after a failure it
                        // gets no callback even though the dialog has closed.
                        getListener()?.onMatchCancel()
                        ToastUtils.showToast(context, StringUtils.getString(R.string.au8))
                    }

                    override fun onFailure(error: HttpError?, errno: Int, msg: String?,
                                           resp: BaseBean?) {
                        val errorCodeMsg = if (TextUtils.isEmpty(msg)) StringUtils.getString(R.string.bkf) else msg
                        ToastUtils.showToast(context, errorCodeMsg)
                    }

                    override fun onAsyncResponse(response: BaseBean?) {}
                })
                // The dialog closes whether or not the cancel later succeeds.
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.pa

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val topBar: PkDialogTopBar? = findViewById(R.id.acz)
        topBar?.setTitleRes(R.string.au6)
        topBar?.setRightVisible(false)
        topBar?.setBackVisible(false)
        val svgaImage: SimpleDraweeView = findViewById(R.id.ba6)
        // API 18 and above get the animated drawable. Older versions get a static image inset by
        // 15dp on every side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            FrescoImageLoader.getInstance().loadAnimatedImage(svgaImage, com.qihoo.qchatkit.R.drawable.link_pk_matching)
        } else {
            FrescoImageLoader.getInstance().loadImage(svgaImage, com.qihoo.qchatkit.R.drawable.link_pk_matching_static)
            val padding = DisplayUtils.dip2px(15F)
            svgaImage.setPadding(padding, padding, padding, padding)
        }
        val cancelButton: View = findViewById(R.id.ss)
        cancelButton.setOnClickListener(this)
    }

    companion object {
        fun newInstance(
            activity: Activity,
            liveId: String,
            pkType: Int,
            pkMatchingListener: PkMatchingListener,
        ): PkMatchingDialog {
            // liveId and pkType cannot change after construction, so every cancel from this dialog
            // targets the same match.
            val dialog = PkMatchingDialog(activity, liveId, pkType)
            dialog.setListener(pkMatchingListener)
            return dialog
        }
    }

}
