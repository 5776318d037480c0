/*
 * Shows a dialog listing preset chat messages, where the user can turn the feature on or off, add,
 * edit or delete entries through ImPresetCopywriterManager. Callers open it with showWithSwitch,
 * which shows the dialog and then applies the switch state and the list. Row taps come up from the
 * nested adapter: edit fills the inline editor and records editingId, and delete asks for
 * confirmation first. Server results from saves and deletes go to the outer listener, and the
 * shown list changes only when setPresets is called again.
 */
package com.bralefen.newimchat.presetcopywriter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.newimchat.main.ImChatView
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.lidroid.xutils.BaseBean
import com.qihoo.qchatkit.R

class PresetCopywriterManagerDialog(context: Context) : Dialog(context) {

    /**
     * Receives the new switch state after a successful toggle, and the data the server returns
     * after each save or delete.
     */
    var listener: ImChatView.ImPresetCopywriterListener? = null

    private var adapter: PresetCopywriterAdapter? = null
    private var tipView: TextView? = null
    private var switchView: ImageView? = null
    private var editLayout: LinearLayout? = null
    private var inputEdit: EditText? = null

    //是否正在进行保存
    private var saving = false

    private var deleteDialog:CustomDialogNew?=null

    /**
     * Last list passed to setPresets, sent back along with the new switch value after a successful
     * toggle request.
     */
    private var presets: List<PreMesData>? = null

    /**
     * Empty means the editor adds a new entry, and a non-empty id makes save call update for that
     * entry. resetEditor sets it back to empty.
     */
    private var editingId: String? = ""
    /**
     * Mirrors the icon shown on screen. showWithSwitch sets it from the server value and each
     * toggle tap flips it.
     */
    var switchOn: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(com.ixvavan.kuaiya.R.layout.ao0)
        // The adapter listener is set before the RecyclerView gets the adapter, because each
        // ViewHolder copies the listener only when it is created.
        this.adapter = PresetCopywriterAdapter().apply {
            this.listener = object : PresetCopywriterAdapter.Listener {
                override fun onPresetClick(data: PreMesData) {
                    editingId = data.mesId
                    showEditor(data.content)
                }

                override fun onDeleteClick(mesId: String?) {
                    confirmDelete(mesId)
                }
            }
        }
        this.findViewById<RecyclerView>(R.id.rv).apply {
            this.layoutManager = LinearLayoutManager(this.context)
            this.adapter = this@PresetCopywriterManagerDialog.adapter
        }
        this.tipView = findViewById(com.ixvavan.kuaiya.R.id.e5d)
        this.switchView = findViewById(com.ixvavan.kuaiya.R.id.dy5)
        this.switchView?.setOnClickListener {
            EventAgentWrapper.onEvent(context, "all_preset_message")
            if(switchOn){
                switchOn = false
                switchView?.setImageResource(R.drawable.icon_toggle_off_bingbing)
                ToastUtils.show(context, "功能关闭，预置文案已收起")
            }else {
                switchOn = true
                switchView?.setImageResource(R.drawable.icon_toggle_on_bingbing)
                ToastUtils.show(context, "功能开启，预置文案已展示")
            }
            // The toggle state flips locally before the request. The outer listener is told only
            // when the request succeeds; a failure rolls the icon and state back.
            val requested = switchOn
            ImPresetCopywriterManager.getInstance().setSwitch(switchOn,object :
                ModelRequestListener<BaseBean> {
                override fun onResponse(response: BaseBean?) {
                    listener?.onSwitchChanged(PreMesListData().apply {
                        this.preMesSwitch = if(switchOn) "Y" else "N"
                        this.preMes = presets
                    })
                }

                override fun onAsyncResponse(response: BaseBean?) {

                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                    switchOn = !requested
                    switchView?.setImageResource(if (switchOn) R.drawable.icon_toggle_on_bingbing else R.drawable.icon_toggle_off_bingbing)
                    ToastUtils.show(context, "设置失败，请重试")
                }
            })
        }
        this.editLayout = findViewById(com.ixvavan.kuaiya.R.id.c0e)
        this.inputEdit = findViewById(com.ixvavan.kuaiya.R.id.af4)
        val countView = findViewById<TextView>(com.ixvavan.kuaiya.R.id.egg)
        this.inputEdit?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Shows the current length against the 100-character cap, e.g. "37/100" after
                    // typing 37 characters.
                    countView.text = "${s?.length?:0}/100"
                }
            })
            filters = arrayOf(object : InputFilter.LengthFilter(100) {
                override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                    // LengthFilter returns null when the whole input fits, and a shortened or
                    // empty sequence when it does not. For example, with 98 characters present,
                    // pasting 5 keeps 2 and returns non-null, so the tip appears.
                    val result = super.filter(source, start, end, dest, dstart, dend)
                    if (result != null) {
                        ToastUtils.showTip(this@PresetCopywriterManagerDialog.context, "最多设置100个字符")
                    }
                    return result
                }
            })
        }
        findViewById<TextView>(com.ixvavan.kuaiya.R.id.e38).setOnClickListener {
            resetEditor()
        }
        findViewById<TextView>(com.ixvavan.kuaiya.R.id.eeg).setOnClickListener {
            // Content is trimmed first, so input made only of whitespace counts as empty and is
            // refused.
            val content = inputEdit?.text?.trim()?.toString() ?: ""
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(context, "输入内容不能为空")
                return@setOnClickListener
            }
            // Both callbacks clear saving so another save can be sent. Only success closes the
            // editor and passes the server's returned list to the outer listener.
            val listener = object : ModelRequestListener<PreMesListData?> {
                override fun onAsyncResponse(result: PreMesListData?) {}

                override fun onResponse(result: PreMesListData?) {
                    saving = false
                    ToastUtils.show(context, "保存成功")
                    resetEditor()
                    this@PresetCopywriterManagerDialog.listener?.onDataChanged(result)
                }

                override fun onFailure(error: HttpError?, errno: Int, result: String?, data: PreMesListData?) {
                    saving = false
                    data?.errmsg?.let { ToastUtils.show(context, it) }
                }

            }
            if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getAppContext())) {
                ToastUtils.show(AppEnvLite.getAppContext(), "当前网络不给力~")
                return@setOnClickListener
            }

            // While a request is in flight, further taps are ignored until its callback clears the
            // flag.
            if(saving){
                return@setOnClickListener
            }

            // The same save button adds or updates depending on whether an existing entry was
            // opened for editing.
            if (TextUtils.isEmpty(editingId)) {
                ImPresetCopywriterManager.getInstance().add(content, listener)
            } else {
                ImPresetCopywriterManager.getInstance().update(editingId ?: "", content, listener)
            }
            saving = true

        }
        findViewById<TextView>(com.ixvavan.kuaiya.R.id.e1h).setOnClickListener {
            showEditor("")
        }
        // Clearing the decor padding lets the panel reach the screen edges. Tablets get a
        // 374dp-wide, full-height panel on the right, and phones get a full-width, 374dp-tall
        // sheet at the bottom, each with its own window animation.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        if (DisplayUtils.isTablet()) {
            layoutParams?.width = DisplayUtils.dp(374f)
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.windowAnimations = com.ixvavan.kuaiya.R.style.ex
            layoutParams?.gravity = Gravity.RIGHT
        } else {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = DisplayUtils.dp(374f)
            layoutParams?.windowAnimations = com.ixvavan.kuaiya.R.style.ew
            layoutParams?.gravity = Gravity.BOTTOM
        }
        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Clearing the editor here means a reopened dialog starts in list mode, without a
     * half-finished edit.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetEditor()
    }

    /**
     * The empty-state tip is visible when the list is null or has no entries, and hidden
     * otherwise.
     */
    fun setPresets(presets: List<PreMesData>?) {
        this.presets = presets
        this.tipView?.visibility = if (presets.isNullOrEmpty()) View.VISIBLE else View.GONE
        adapter?.setData(presets)
    }

    /**
     * Does nothing if the dialog is already visible. show() comes first because the first show
     * runs onCreate, which looks up switchView; before that the icon update would reach a null
     * view. A missing switch value counts as "Y".
     */
    fun showWithSwitch(data: PreMesListData?) {
        if (!this.isShowing) {
            show()
            val on = data?.preMesSwitch ?: "Y"
            if (on == "Y") {
                switchOn = true
                switchView?.setImageResource(R.drawable.icon_toggle_on_bingbing)
            } else {
                switchOn = false
                switchView?.setImageResource(R.drawable.icon_toggle_off_bingbing)
            }
            setPresets(data?.preMes)
        }
    }

    /**
     * Clears the editor before dismissing, so the dialog closes in list mode.
     */
    fun resetAndDismiss() {
        resetEditor()
        dismiss()
    }

    /**
     * Returns to list mode: the editor is hidden, the switch shown again, the text and editing id
     * cleared, and the keyboard closed.
     */
    private fun resetEditor() {
        editingId = ""
        editLayout?.visibility = View.GONE
        switchView?.visibility = View.VISIBLE
        inputEdit?.text?.clear()
        Utils.hideSoftInput(context, inputEdit)
    }

    /**
     * Leaves editingId unchanged; callers that open an existing entry set it beforehand.
     */
    private fun showEditor(content: String) {
        editLayout?.visibility = View.VISIBLE
        switchView?.visibility = View.GONE
        inputEdit?.setText(content)
    }

    /**
     * The confirmation dialog is built once and reused. Its listener is replaced on every call, so
     * OK deletes the id of the most recently tapped row; a null id is sent as an empty string.
     */
    fun confirmDelete(mesId: String?) {
        if(deleteDialog==null){
            deleteDialog = CustomDialogNew(context)
            deleteDialog?.setMessage("确认删掉该条预置文案？")
        }
        deleteDialog?.setDismissListener(object :CustomDialogNew.DismissListener(){
            override fun onCLickOk() {
                // Offline taps on OK only show a toast, and no delete request is sent.
                if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getAppContext())) {
                    ToastUtils.show(AppEnvLite.getAppContext(), "当前网络不给力~")
                    return
                }
                // 点击确定删除
                ImPresetCopywriterManager.getInstance().delete(mesId ?: "", object : ModelRequestListener<PreMesListData?> {
                    override fun onAsyncResponse(result: PreMesListData?) {}

                    // Delete results go to the same onDataChanged callback as saves, and the
                    // shown list is not changed here.
                    override fun onResponse(result: PreMesListData?) {
                        ToastUtils.show(context, "删除成功")
                        listener?.onDataChanged(result)
                    }

                    override fun onFailure(error: HttpError?, errno: Int, result: String?, data: PreMesListData?) {
                        data?.errmsg?.let { ToastUtils.show(context, it) }
                    }

                })
            }

            override fun onClickCancel() {

            }

            override fun Trigger(itemType: Any?) {

            }

        })
        deleteDialog?.show()

    }

    /**
     * Shows one row per preset with edit and delete actions, and passes taps up through Listener.
     * It keeps no state beyond the list reference it was last given.
     */
    class PresetCopywriterAdapter : RecyclerView.Adapter<PresetCopywriterAdapter.ViewHolder>() {

        private var presets: List<PreMesData>? = null

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setData(presets: List<PreMesData>?) {
            this.presets = presets
            notifyDataSetChanged()
        }

        var listener: Listener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(com.ixvavan.kuaiya.R.layout.z_, parent, false))
            holder.listener = listener
            return holder
        }

        override fun getItemCount(): Int {
            // A null list shows no rows.
            return presets?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(presets?.get(position))
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val contentView: TextView? = itemView.findViewById<TextView>(com.ixvavan.kuaiya.R.id.e4_)
            private val editView: TextView? = itemView.findViewById<TextView>(com.ixvavan.kuaiya.R.id.e5_)
            private val delView: TextView? = itemView.findViewById<TextView>(R.id.tv_delete)
            var listener: Listener? = null

            /**
             * Click handlers capture the bound item, so rebinding a recycled holder points them at
             * the new row's data.
             */
            fun bind(data: PreMesData?) {
                if (data != null) {
                    contentView?.text = data.content
                    editView?.setOnClickListener {
                        listener?.onPresetClick(data)
                    }
                    delView?.setOnClickListener{
                        listener?.onDeleteClick(data.mesId)
                    }
                }
            }
        }

        /**
         * Implemented by the dialog: onPresetClick opens the editor with that entry's content, and
         * onDeleteClick starts the delete confirmation.
         */
        interface Listener {

            fun onPresetClick(data: PreMesData)

            fun onDeleteClick(mesId: String?)

        }
    }
}
