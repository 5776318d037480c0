/*
 * Builds the placeholder for an unoccupied seat and, when created, registers it with a parent
 * ProomSeatView and binds its data. Unlike the audio layer, it is not hidden after creation. A
 * click reports the seat number and the asHost and asGuest flags to the layout manager. The flags
 * are read from props at click time, so the two setters change what the next click carries without
 * binding again.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDySeatEmptyProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSeatEmptyView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDySeatEmptyProps>(layoutManager) {

    companion object {
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatEmptyProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatEmptyView {
            val view = ProomSeatEmptyView(layoutManager)
            view.initView(context, props, parent)
            //回调父类，并完成数据绑定
            if (parent is ProomSeatView) {
                parent.setEmptyView(view)
            }
            view.bindData(props.data)
            return view
        }
    }


    override fun bindProps(
        context: Context,
        props: ProomDySeatEmptyProps,
        parent: ProomViewGroup<*>?
    ) {
        super.bindProps(context, props, parent)
        view?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //回调
                layoutManager.onEmptySeatClick(props.seat, props.asHost, props.asGuest)
            }
        })
    }

    /**
     * Writes asGuest on the props rather than keeping a separate enabled state.
     */
    fun setSeatEnabled(enabled :Boolean) {
        props.asGuest = enabled
    }

    /**
     * Writes asHost on the props, so the next click reports it as the host flag.
     */
    fun setSeatSelected(selected :Boolean) {
        props.asHost = selected
    }

}
