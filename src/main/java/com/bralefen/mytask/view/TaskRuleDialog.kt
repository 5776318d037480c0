/*
 * Shows a rules dialog: the layout is inflated when the object is constructed, init binds the
 * title, content and close views, and showRules fills the two text views from the settings.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.base.CustomBaseDialog
import com.bralefen.mytask.bean.NewMissionBean
import com.ixvavan.kuaiya.R

class TaskRuleDialog(context: Context) : CustomBaseDialog(context) {
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.q7, null)
    private var ruleTitleView: TextView? = null
    private var ruleContentView: TextView? = null

    init {
        setContentView(rootView)
        ruleTitleView = rootView.findViewById(R.id.eef)
        ruleContentView = rootView.findViewById(R.id.eee)
        val closeView = rootView.findViewById<ImageView>(R.id.dqt)
        closeView?.setOnClickListener { dismiss() }
    }

    fun showRules(settings: NewMissionBean.Settings?) {
        // A null settings object or null fields show empty text rather than keeping earlier text.
        ruleTitleView?.text = settings?.rules_title ?: ""
        ruleContentView?.text = settings?.rules_content ?: ""
    }


}
