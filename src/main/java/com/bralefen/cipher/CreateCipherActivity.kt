/*
 * Hosts CipherShareDialogFragment as its own screen. start() puts scene and data into the intent,
 * and onCreate shows the dialog or reattaches to one the fragment manager restored. The activity
 * finishes when the dialog is dismissed or a WatchesListOrientationChanged event arrives. It is
 * registered on the shared EventBus from onCreate until onDestroy.
 */
package com.bralefen.cipher

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.bralefen.base.BaseFragmentActivity
import com.bralefen.manager.EventBusManager
import com.qihoo.qchatkit.bean.WatchesListOrientationChanged

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateCipherActivity : BaseFragmentActivity(){

    /**
     * requestWindowFeature must run before any content is added, which is why onCreate calls this
     * ahead of super.onCreate.
     */
    private fun checkOrientation() {
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    companion object {

        @JvmStatic
        fun start(activity: Activity?, scene: String?, data: String?){
            activity?.let {
                val intent = Intent(it, CreateCipherActivity::class.java).also {
                    val bundle = Bundle().also { b ->
                        b.putString("scene", scene ?: "")
                        b.putString("data", data ?: "")
                    }
                    it.putExtras(bundle)
                }
                it.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        checkOrientation()
        super.onCreate(savedInstanceState)
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
        val scene = intent.getStringExtra("scene")
        val data = intent.getStringExtra("data")

        // After recreation the dialog comes back under this tag with no listener, so only a new
        // listener is attached instead of showing a second dialog.
        val restored = supportFragmentManager.findFragmentByTag("CipherShareDialogFragment") as? CipherShareDialogFragment
        if (restored != null) {
            restored.setListener(CipherListener(this))
        } else {
            CipherShareDialogFragment.newInstance(scene?:"", data?: "").also {
                it.setListener(CipherListener(this))
                it.show(supportFragmentManager, "CipherShareDialogFragment")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WatchesListOrientationChanged?) {
        // Any such event ends the screen; the event's contents, even null, are ignored.
        finish()
    }

    class CipherListener(activity: Activity?) : CipherShareDialogFragment.Listener {

        /**
         * The activity is held weakly so the dialog's listener does not keep it reachable.
         */
        private var activityRef: WeakReference<Activity?>? = null

        init {
            activityRef = WeakReference(activity)
        }

        /**
         * Finishes the activity only if it has not been collected. Exceptions are printed and not
         * rethrown.
         */
        override fun onDismiss() {
            try {
                if (activityRef != null && activityRef!!.get() != null) {
                    activityRef!!.get()!!.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
