/*
 * Queues up to two one-time tip views and shows them one at a time through a main-looper handler.
 * enqueueTips must run before startTips. It adds each tip whose shown flag in PreferenceManager is
 * still unset, skipping the first tip in virtual mode. startTips notifies the listener and posts
 * message 100. That message takes the next queued tip and makes it visible only if the listener
 * allows tips and the tip's flag is still unset.
 */
package com.bralefen.views.live

import android.content.Context
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View

import com.bralefen.base.CustomConstraint
import com.bralefen.base.WeakHandler
import com.bralefen.manager.PreferenceManager
import com.ixvavan.kuaiya.R

import java.util.LinkedList

class LiveTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomConstraint(context, attrs, defStyleAttr), View.OnClickListener, WeakHandler.IHandler {
    override fun getLayoutId(): Int {
        return R.layout.a1t
    }
    private var firstTip: View? = null
    private var secondTip: View? = null
    private var currentTip: View? = null
    private var listener: OnLiveTipsListener? = null
    /**
     * Created lazily by enqueueTips. Each call appends again, so a tip can end up in the queue
     * more than once.
     */
    private var pendingTips: LinkedList<View?>? = null
    private val handler = WeakHandler(this, Looper.getMainLooper())

    override fun handleMessage(msg: Message?) {
        if (msg?.what == 100) {
            // Each message 100 removes one tip from the queue, even when the listener refuses or
            // the flag is already set. Only startTips posts this message. An empty queue gives
            // null, which matches neither tip, so nothing is shown.
            currentTip = pendingTips?.poll()
            if (listener?.canShowTips() == true) {
                if (currentTip == firstTip && !PreferenceManager.isFirstLiveTipShown()) {
                    currentTip?.visibility = View.VISIBLE
                    listener?.onFirstTipVisibilityChanged(true)
                } else if (currentTip == secondTip && !PreferenceManager.isSecondLiveTipShown()) {
                    currentTip?.visibility = View.VISIBLE
                    listener?.onSecondTipVisibilityChanged(true)
                }
            }
        }
    }

    override fun initView() {
        firstTip = findViewById(R.id.bxd)
        secondTip = findViewById(R.id.bym)
        firstTip?.setOnClickListener(this)
        secondTip?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Compares against the stored views, so clicks are forwarded only after initView has
        // filled them in.
        when (v) {
            firstTip -> {
                listener?.onFirstTipClick()
            }
            secondTip -> {
                listener?.onSecondTipClick()
            }
        }
    }

    fun hideCurrentTip() {
        // Acts only when the current tip is really on screen; isShown also checks the ancestors.
        // It then reports the hide for that tip but does not set any preference flag.
        if (currentTip != null && currentTip?.isShown == true) {
            currentTip?.visibility = View.GONE
            if (currentTip == firstTip) {
                listener?.onFirstTipVisibilityChanged(false)
            } else if (currentTip == secondTip) {
                listener?.onSecondTipVisibilityChanged(false)
            }
        }
    }

    fun enqueueTips(isVirtualMode: Boolean) {
        if (pendingTips == null) {
            pendingTips = LinkedList<View?>()
        }
        // In virtual mode the first tip is never queued, so only the second tip can appear.
        if (!isVirtualMode && !PreferenceManager.isFirstLiveTipShown()) {
            pendingTips?.add(firstTip)
        }
        if (!PreferenceManager.isSecondLiveTipShown()) {
            pendingTips?.add(secondTip)
        }
    }

    fun setListener(listener: OnLiveTipsListener?) {
        this.listener = listener
    }

    fun startTips() {
        listener?.onTipsStart()
        handler.sendEmptyMessage(100)
    }
}
