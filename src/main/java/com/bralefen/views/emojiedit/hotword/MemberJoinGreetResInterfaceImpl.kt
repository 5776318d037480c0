/*
 * Singleton MemberJoinGreetResInterface that supplies a greeting icon and forwards greet taps to
 * one registered GreetListener. sayHello logs an analytics event, keeps a weak reference to the
 * tapped widget and calls onGreet if the listener is still alive. Listeners are held only by weak
 * reference, so whoever registers one must keep its own strong reference, or greetings stop
 * reaching it.
 */
package com.bralefen.views.emojiedit.hotword

import android.view.View
import com.bralefen.bean.AuchorBean
import com.bralefen.env.AppEnvLite
import com.bralefen.livespan.spankind.communication.GreetListener
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResInterface
import com.bralefen.statistics.EventAgentWrapper
import com.ixvavan.kuaiya.R
import java.lang.ref.WeakReference

class MemberJoinGreetResInterfaceImpl private constructor() : MemberJoinGreetResInterface {

    companion object {
        @JvmStatic
        val instance: MemberJoinGreetResInterfaceImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MemberJoinGreetResInterfaceImpl()
        }

        private var lastWidget: WeakReference<View>? = null
    }


    override fun getIcon(): Int = R.drawable.ax_

    private var listenerRef: WeakReference<GreetListener>? = null

    override fun sayHello(widget: View, anchor: AuchorBean) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_room_sayhellobuttons")
        lastWidget = WeakReference(widget)
        listenerRef?.get()?.onGreet(anchor)
    }

    override fun setGreetListener(listener: GreetListener?) {
        listener?.let {
            listenerRef = WeakReference(it)
        } ?: kotlin.run {
            listenerRef = null
        }
    }

}
