/*
 * Shows a live room's list of programs (name, remarks, amount) and lets the user add, edit or
 * delete them. init inflates the layout, builds the RecyclerView adapter and wires the edit form.
 * Rows report back through Listener: an edit fills the form, and a successful delete refetches the
 * list. The form is shared between create and update, and the confirm button's text ("确定" or "更新")
 * decides which request is sent, while programId holds the item being updated. After a successful
 * create, update or delete, the list is fetched again and passed to both programListener and
 * showPrograms.
 */
package com.bralefen.live.pannel.program

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.utils.JSONUtils
import com.google.gson.reflect.TypeToken
import com.bralefen.GlobalFunctionsLite
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.manager.PreferenceManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.ixvavan.kuaiya.R
import org.json.JSONObject

class ProgramListPanelView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Row callbacks, implemented inside init: onProgramsRequested reloads the whole list and
     * ignores its programId argument, and onEditRequested opens the form filled with the item.
     */
    interface Listener {
        fun onProgramsRequested(programId: String?)
        fun onEditRequested(program: ProgramItem?)
    }

    /**
     * Sent with create and update requests; it stays an empty string until setLiveId is called.
     */
    private var liveId: String? = ""
    /**
     * The four preset amounts, in the order of priceOption1..4, rebuilt by setDefaultDouSelected.
     * populateForm uses an index into this list as a child index of priceContainer, so the
     * presets' order in that container must match.
     */
    private val amounts = ArrayList<Int>()

    private var adapter: ProgramListAdapter? = null
    private var emptyView: TextView? = null
    var editLayout: RelativeLayout? = null
        private set
    var nameEdit: EditText? = null
        private set
    var remarksEdit: EditText? = null
        private set
    var priceContainer: LinearLayout? = null
        private set
    var priceOption1: TextView? = null
        private set
    var priceOption2: TextView? = null
        private set
    var priceOption3: TextView? = null
        private set
    var priceOption4: TextView? = null
        private set
    var customAmountEdit: EditText? = null
        private set
    private var closeButton: TextView? = null
    var confirmButton: TextView? = null
        private set

    /**
     * Id of the item being edited. populateForm sets it, the update request copies it, and it is
     * reset to "" when the update succeeds or fails.
     */
    private var programId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.aop, this, true)
        setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)

        val listener = object : Listener {
            override fun onProgramsRequested(programId: String?) {
                // Refetches the full list after a row's delete succeeds; failures are ignored, so
                // the list stays as it was.
                ProgramManager.getInstance().getProgramList(object : ModelRequestListener<ProgramData> {
                    override fun onResponse(data: ProgramData?) {
                        programListener?.onProgramsLoaded(data)
                        showPrograms(data?.list)
                    }

                    override fun onAsyncResponse(data: ProgramData?) {
                    }

                    override fun onFailure(httpError: HttpError?, errorCode: Int, msg: String?, data: ProgramData?) {
                    }

                })
            }

            override fun onEditRequested(program: ProgramItem?) {
                populateForm(program)
            }
        }

        // The RecyclerView id comes from the com.qihoo.qchatkit R class, not the app's own.
        val recyclerView = findViewById<RecyclerView>(com.qihoo.qchatkit.R.id.rv)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        adapter = ProgramListAdapter().apply {
            setListener(listener)
        }

        recyclerView.adapter = adapter

        emptyView = findViewById(R.id.e5d)
        editLayout = findViewById(R.id.d8_)
        nameEdit = findViewById(R.id.aev)
        remarksEdit = findViewById(R.id.aew)
        priceContainer = findViewById(R.id.c1k)
        priceOption1 = findViewById(R.id.e10)
        priceOption2 = findViewById(R.id.e0y)
        priceOption3 = findViewById(R.id.e0x)
        priceOption4 = findViewById(R.id.e0z)
        customAmountEdit = findViewById(R.id.aeu)
        closeButton = findViewById(R.id.e5a)
        confirmButton = findViewById(R.id.e5b)
        confirmButton?.isSelected = true

        // Fills the preset texts and their selection before any click handler can read them.
        setDefaultDouSelected()
        // requestFocus pulls focus away from the custom-amount field. clearSelection also empties
        // its text, so only the tapped preset counts as the amount on confirm.
        priceOption1?.setOnClickListener {
            requestFocus()
            clearSelection()
            priceOption1?.isSelected = true
        }
        priceOption2?.setOnClickListener {
            requestFocus()
            clearSelection()
            priceOption2?.isSelected = true
        }
        priceOption3?.setOnClickListener {
            requestFocus()
            clearSelection()
            priceOption3?.isSelected = true
        }
        priceOption4?.setOnClickListener {
            requestFocus()
            clearSelection()
            priceOption4?.isSelected = true
        }
        // Only the presets are deselected, so any amount already typed is kept.
        customAmountEdit?.setOnClickListener {
            deselectPresets()
            customAmountEdit?.isSelected = true
        }
        customAmountEdit?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                deselectPresets()
                customAmountEdit?.isSelected = true
            }
        }

        // Caps the name at 10 characters. LengthFilter returns null when the edit fits and a
        // shortened or empty replacement when it doesn't, so the toast only appears when input is
        // cut. For example, typing one more character into a 10-character name returns "" and
        // shows the toast.
        nameEdit?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(10) {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // A single space typed at the very start is dropped, so a name can't begin with
                // that space.
                if (dstart == 0 && source != null && source == " ") {
                    return ""
                }
                val s = super.filter(source, start, end, dest, dstart, dend)
                s?.let {
                    ToastUtils.showToast(this@ProgramListPanelView.context, "表演项目字数应在1-10个字之间")
                }
                return s
            }
        })
        // Caps remarks at 20 characters and shows a toast only when the edit is cut.
        remarksEdit?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(20) {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                val s = super.filter(source, start, end, dest, dstart, dend)
                s?.let {
                    ToastUtils.showToast(this@ProgramListPanelView.context, "备注信息字数最大为20个字")
                }
                return s
            }
        })
        // Custom amount: at most 6 characters, digits only, no leading "0", and a value of at most
        // 100000.
        customAmountEdit?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(6) {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // Rejects a "0" typed at position 0, so a typed amount can't start with zero.
                if (dstart == 0 && "0" == source?.toString()) {
                    return ""
                }

                // Text as it would read after this edit
                val totalText = StringBuilder().apply {
                    // Example: with dest "12", dstart = dend = 2 and source "3", the result is
                    // "123", which is then checked as a whole.
                    append(dest.toString().substring(0, dstart))
                    append(source.toString().substring(start, end))
                    append(dest.toString().substring(dend, dest.toString().length))
                }
                // isDigitsOnly is true for empty text, so deleting everything reaches the empty
                // branch and is allowed. "100001" parses to more than 100000 and falls through to
                // the toast, and "12a" fails the digit check.
                if (TextUtils.isDigitsOnly(totalText)) {
                    if (TextUtils.isEmpty(totalText.trim())) {
                        return super.filter(source, start, end, dest, dstart, dend)
                    } else if (totalText.toString().toIntOrNull()?.let { it <= 100000 } == true) {
                        return super.filter(source, start, end, dest, dstart, dend)
                    }
                }

                // Any other result rejects the whole edit and leaves the field unchanged.
                ToastUtils.showToast(this@ProgramListPanelView.context, "自定义金额应在1-100000豆之间")
                return ""
            }
        })
        // Hides the form without sending anything. clearSelection also wipes the custom amount,
        // and the keyboard is hidden.
        closeButton?.setOnClickListener {
            clearSelection()
            editLayout?.visibility = View.GONE
            requestFocus()
            Utils.hideSoftInput(it.context, nameEdit)
        }
        // The amount defaults to the custom field's text, but a selected child of priceContainer
        // takes precedence.
        confirmButton?.setOnClickListener {
            var selected: CharSequence = customAmountEdit?.text ?: ""
            for (i in 0..(priceContainer?.childCount?:0)) {
                if (priceContainer?.getChildAt(i)?.isSelected == true) {
                    selected = (priceContainer?.getChildAt(i) as TextView).text ?: ""
                    break
                }
            }
            // No preset is selected and the custom field is empty, so nothing is sent.
            if (TextUtils.isEmpty(selected)) {
                ToastUtils.showToast(context, "自定义金额应在1-100000豆之间")
            } else {
                // The name is trimmed, so a name of only spaces is rejected. The field is then
                // cleared and focused, and the form stays open.
                val programName = nameEdit?.text?.trim()?.toString()?:""
                if (TextUtils.isEmpty(programName)) {
                    ToastUtils.showToast(context, "表演项目字数应在1-10个字之间")
                    nameEdit?.setText("")
                    nameEdit?.requestFocus()
                    return@setOnClickListener
                }
                val program = ProgramItem().apply {
                    this.programName = programName
                    programRemarks = remarksEdit?.text?.toString()?:""
                    // The text is either a preset's digits or custom text that passed the
                    // digits-only filter.
                    amount = selected.toString().toInt()
                }
                // "更新" is set by populateForm and "确定" by the add button, which decides between
                // update and create.
                if ("更新" == confirmButton?.text) {
                    program.programId = programId
                    ProgramManager.getInstance().updateProgram(program, liveId, object : JsonRequestListener {
                        override fun onFailure(httpError: HttpError?, errorCode: Int, msg: String?, response: JSONObject?) {
                            programId = ""
                            ToastUtils.showMessage(context, msg)
                        }

                        override fun onResponse(response: JSONObject?) {
                            programId = ""
                            // The parsed result is not kept; only the list refetch below changes
                            // what is shown.
                            ModelRequest.parseBean(response.toString(), ProgramItem::class.java)
                            ProgramManager.getInstance().getProgramList(object : ModelRequestListener<ProgramData> {
                                override fun onResponse(data: ProgramData?) {
                                    programListener?.onProgramsLoaded(data)
                                    showPrograms(data?.list)
                                }

                                override fun onAsyncResponse(data: ProgramData?) {
                                }

                                override fun onFailure(httpError: HttpError?, errorCode: Int, msg: String?, data: ProgramData?) {
                                }

                            })
                        }
                    })
                } else {
                    // The confirm button's text must be exactly "确定" for a create request to be
                    // sent.
                    if ("确定" == confirmButton?.text) {
                        ProgramManager.getInstance().createProgram(program, liveId, object : JsonRequestListener {
                            override fun onFailure(httpError: HttpError?, errorCode: Int, msg: String?, response: JSONObject?) {
                                ToastUtils.showMessage(context, msg)
                            }

                            override fun onResponse(jsonObject: JSONObject?) {
                                // Refetches only when the create response body is non-null.
                                if (jsonObject != null) {
                                    ProgramManager.getInstance().getProgramList(object : ModelRequestListener<ProgramData> {
                                        override fun onResponse(data: ProgramData?) {
                                            programListener?.onProgramsLoaded(data)
                                            showPrograms(data?.list)
                                        }

                                        override fun onAsyncResponse(data: ProgramData?) {
                                        }

                                        override fun onFailure(httpError: HttpError?, errorCode: Int, msg: String?, data: ProgramData?) {
                                        }

                                    })
                                }
                            }
                        })
                    }
                }

                // The form is closed as soon as the request is sent, before any response arrives.
                // clearSelection also empties the custom amount.
                requestFocus()
                Utils.hideSoftInput(it.context, nameEdit)
                clearSelection()
                editLayout?.visibility = View.GONE
            }
        }
        // The add button resets name and remarks, switches the form to create mode and restores
        // the default preset selection. It does not clear programId, which is only used in update
        // mode.
        findViewById<FrameLayout>(R.id.aqs).setOnClickListener {
            nameEdit?.setText("")
            remarksEdit?.setText("")
            confirmButton?.text = "确定"
            editLayout?.visibility = View.VISIBLE
            setDefaultDouSelected()
        }
        // Starts with no item under edit.
        programId = ""
    }

    /**
     * Unlike deselectPresets, this also empties the custom amount text.
     */
    private fun clearSelection() {
        priceOption1?.isSelected = false
        priceOption2?.isSelected = false
        priceOption3?.isSelected = false
        priceOption4?.isSelected = false
        customAmountEdit?.isSelected = false
        customAmountEdit?.setText("")
    }

    private fun deselectPresets() {
        priceOption1?.isSelected = false
        priceOption2?.isSelected = false
        priceOption3?.isSelected = false
        priceOption4?.isSelected = false
    }

    /**
     * Reads the stored price list from preferences. Each of the first four entries sets one
     * option's text and selection (selected == 1), and missing entries fall back to 50, 100, 1000
     * and 5000. Example: stored [{amount 20, selected 0}, {amount 80, selected 1}] gives 20, 80,
     * 1000, 5000 with option 2 selected. When the list is null or empty, option 1 is selected and
     * shows 50. Options 2–4 change selection only when they have a stored entry, and entries past
     * the fourth are ignored.
     */
    private fun setDefaultDouSelected() {
        val json = PreferenceManager.getProgramPriceJson()
        val type = object : TypeToken<List<ProgramPrice>>() {}.type
        val prices: List<ProgramPrice>? = JSONUtils.fromJson(json, type)
        val size = prices?.size ?: 0
        amounts.clear()
        priceOption1?.let {
            if (size > 0) {
                amounts.add(prices?.get(0)?.amount ?: 50)
                it.isSelected = prices?.get(0)?.selected == 1
                it.text = (prices?.get(0)?.amount ?: 50).toString()
            } else {
                amounts.add(50)
                it.isSelected = true
                it.text = "50"
            }
        }
        priceOption2?.let {
            if (size > 1) {
                amounts.add(prices?.get(1)?.amount ?: 100)
                it.isSelected = prices?.get(1)?.selected == 1
                it.text = (prices?.get(1)?.amount ?: 100).toString()
            } else {
                amounts.add(100)
                it.text = "100"
            }
        }
        priceOption3?.let {
            if (size > 2) {
                amounts.add(prices?.get(2)?.amount ?: 1000)
                it.isSelected = prices?.get(2)?.selected == 1
                it.text = (prices?.get(2)?.amount ?: 1000).toString()
            } else {
                amounts.add(1000)
                it.text = "1000"
            }
        }
        priceOption4?.let {
            if (size > 3) {
                amounts.add(prices?.get(3)?.amount ?: 5000)
                it.isSelected = prices?.get(3)?.selected == 1
                it.text = (prices?.get(3)?.amount ?: 5000).toString()
            } else {
                amounts.add(5000)
                it.text = "5000"
            }
        }
    }

    /**
     * Switches the form into update mode for the item. Its amount is matched against amounts: a
     * match selects the preset at that index, otherwise the custom field takes it. Example: with
     * amounts [50, 100, 1000, 5000], an amount of 300 gives -1, so the custom field shows "300". A
     * null item changes nothing.
     */
    fun populateForm(program: ProgramItem?) {
        program?.let {
            programId = it.programId
            editLayout?.visibility = View.VISIBLE
            confirmButton?.text = "更新"

            nameEdit?.setText(it.programName)
            remarksEdit?.setText(it.programRemarks)

            clearSelection()
            val index = amounts.indexOf(it.amount)
            if (index == -1) {
                customAmountEdit?.isSelected = true
                customAmountEdit?.setText(it.amount.toString())
            } else {
                priceContainer?.getChildAt(index)?.isSelected = true
            }
        }
    }

    /**
     * The empty view is shown for a null or empty list. The adapter keeps the list reference
     * without copying it.
     */
    fun showPrograms(programs: List<ProgramItem>?) {
        emptyView?.visibility = if (programs.isNullOrEmpty()) View.VISIBLE else View.GONE
        adapter?.setData(programs)
    }

    /**
     * Same as populateForm, with the null check made first.
     */
    fun showEditProgram(program: ProgramItem?) {
        program?.let {
            populateForm(it)
        }
    }

    /**
     * The adapter's liveId reaches only rows created after this call, because each holder copies
     * it in onCreateViewHolder.
     */
    fun setLiveId(liveId: String?) {
        this.liveId = liveId
        adapter?.setLiveId(liveId)
    }

    /**
     * Receives the full ProgramData after each successful list fetch, alongside showPrograms.
     */
    var programListener: ProgramListener? = null

    interface ProgramListener {
        fun onProgramsLoaded(programs: ProgramData?)
    }

    /**
     * Binds ProgramItem rows. Each row's edit and delete actions go back to the panel through the
     * Listener set by setListener.
     */
    class ProgramListAdapter : RecyclerView.Adapter<ProgramListAdapter.ViewHolder>() {

        private var programs: List<ProgramItem>? = null
        private var listener: Listener? = null
        private var liveId: String? = ""

        override fun getItemCount(): Int {
            return programs?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.setData(programs?.get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // The holder gets the current liveId and listener only at creation. Later setLiveId or
            // setListener calls don't reach holders that already exist.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.zl, parent, false)
            val holder = ViewHolder(view, liveId)
            holder.listener = listener

            return holder
        }

        fun setListener(listener: Listener?) {
            this.listener = listener
        }

        fun setLiveId(liveId: String?) {
            this.liveId = liveId
        }

        /**
         * The whole list is redrawn on every update.
         */
        fun setData(programs: List<ProgramItem>?) {
            this.programs = programs
            notifyDataSetChanged()
        }

        class ViewHolder(v: View, liveId: String?) : RecyclerView.ViewHolder(v) {

            /**
             * Created on the first delete request and then reused by this holder.
             */
            private var dialog: CustomDialogNew? = null
            private val nameView: TextView? = v.findViewById(R.id.eh2)
            private val remarksView: TextView? = v.findViewById(R.id.efx)
            private val amountView: TextView? = v.findViewById(R.id.e87)
            private val editView: TextView? = v.findViewById(R.id.e5_)
            private val deleteView: TextView? = v.findViewById(com.qihoo.qchatkit.R.id.tv_delete)

            var listener: Listener? = null
            var liveId: String? = liveId
                private set

            init {
                // Amounts use the shared number typeface.
                amountView?.typeface = GlobalFunctionsLite.getNumberTypeface()
            }

            /**
             * A null item leaves the row showing its previous values. Empty remarks hide the
             * remarks view, and non-empty ones are prefixed with "备注：".
             */
            fun setData(program: ProgramItem?) {
                program?.let { data ->
                    nameView?.text = data.programName
                    remarksView?.let {
                        it.text = if (TextUtils.isEmpty(data.programRemarks)) {
                            it.visibility = View.GONE
                            ""
                        } else {
                            it.visibility = View.VISIBLE
                            "备注：" + data.programRemarks
                        }
                    }
                    amountView?.text = data.amount.toString()
                    // The click listeners are replaced on every bind, so a recycled row acts on
                    // the item it currently shows.
                    editView?.setOnClickListener {
                        listener?.onEditRequested(data)
                    }
                    deleteView?.setOnClickListener {
                        showDeleteDialog(data.programId)
                    }
                }
            }

            /**
             * The dismiss listener is replaced on each call, so the reused dialog deletes the
             * programId passed this time. Confirming sends the delete, and success asks the panel
             * to reload the list.
             */
            fun showDeleteDialog(programId: String?) {
                if (dialog == null) {
                    dialog = CustomDialogNew(itemView.context).apply {
                        setContent("是否删除该节目？")
                    }
                }

                dialog?.setDismissListener(object : CustomDialogNew.DismissListener() {
                    override fun Trigger(ret: Any?) {
                    }

                    override fun onCLickOk() {
                        ProgramManager.getInstance().deleteProgram(programId, liveId, object : JsonRequestListener {
                            override fun onFailure(httpError: HttpError?, errorCode: Int, msg: String?, response: JSONObject?) {
                                ToastUtils.showMessage(itemView.context, msg)
                            }

                            override fun onResponse(response: JSONObject?) {
                                // Triggers a full list reload through the panel's Listener rather
                                // than removing just this row.
                                listener?.onProgramsRequested(programId)
                            }

                        })
                    }

                    override fun onClickCancel() {
                    }
                })
                dialog?.show()
            }
        }
    }
}
