/*
 * Drives a vote-composing screen with four parts: a subject field whose #tags and @mentions are
 * handled by EastAtHelper, a list of option rows, a grid of up to nine pictures, and closing-time
 * and vote-type pickers. The option rows and pictures are plain views built at run time and placed
 * inside one ConstraintLayout through ConstraintSet. Every edit is written into publishBean, and
 * updateSubmitEnabled re-checks the bean after each change to enable or disable the publish
 * button. onAttach, onCreate and onViewCreated set up state in that order, and the host context
 * gets requests and the final data through VotePublishFragmentListener. onViewCreated ends by
 * setting ready and calling onFragmentReady, after which the host may push restored options, a
 * closing time and pictures.
 */
package com.bralefen.vote

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.ixvavan.kuaiya.R
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.dialog.BottomSelectionDialogFragment
import com.bralefen.eastat.EastAtHelper
import com.bralefen.eastat.KeyCodeDeleteEditText
import com.bralefen.env.AppEnvLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Row and picture views are kept in holder lists whose order mirrors publishBean.options and
 * selectedPics, and the index lookups from a clicked view depend on that order.
 */
class VotePublishFragment : Fragment() {
    private var submitButton: View? = null

    private var subjectInput: KeyCodeDeleteEditText? = null

    private var addPicButton: View? = null

    private var itemContainer: ConstraintLayout? = null

    /**
     * Becomes true only at the end of onViewCreated; isReady exposes it so the host can wait for
     * the views before calling the restore methods.
     */
    private var ready: Boolean = false

    /**
     * Null when the attached context does not implement the interface, and again after onDetach;
     * every call uses ?. so callbacks are then dropped silently.
     */
    private var listener: VotePublishFragmentListener? = null

    /**
     * These pixel sizes are loaded once in onAttach from dimension resources and used as layout
     * params and ConstraintSet margins.
     */
    private var itemHeight: Int = 0

    private var itemMarginLeft: Int = 0

    private var itemGap: Int = 0

    private var itemMarginRight: Int = 0

    private var picSize: Int = 0

    private var picDeleteIconSize: Int = 0

    private var picFirstRowGap: Int = 0

    private var picRowGap: Int = 0

    private var picColumnGap: Int = 0

    private var picColumnGapEnd: Int = 0

    /**
     * One holder per option row, in the same order as publishBean.options; the list is replaced
     * rather than mutated, and findItemIndex turns a row's view back into its option index.
     */
    private var itemHolders: List<VoteItemViewHolder> = emptyList()

    /**
     * Parallel to selectedPics: the holder at index i shows selectedPics[i], so a removal must hit
     * both lists at the same index.
     */
    private var picHolders: List<VotePicViewHolder> = emptyList()

    private var publishBean: VotePublishBean = VotePublishBean()

    private var deleteIconSize: Int = 0

    private var maxItemToast: String = ""

    private var multiChoiceToast: String = ""

    private val eastAtHelper: EastAtHelper = EastAtHelper()

    /**
     * Filled from the fragment arguments in onCreate and used once in onViewCreated to restore the
     * subject.
     */
    private var initialSubject: String? = null

    private var initialTags: ArrayList<String>? = null

    private var initialUsers: ArrayList<String>? = null

    /**
     * Time of attach in milliseconds; the default closing time is counted from it.
     */
    private var createdTime: Long = 0

    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)

    private var closingTimeView: TextView? = null

    private var typeView: TextView? = null

    /**
     * Set by the subject length filter when it shortens input, so the following onTextChanged is
     * skipped and a cut-off '#' or '@' does not open a picker; onTextChanged clears it again.
     */
    private var skipTextChange = false

    /**
     * Rebuilt from publishBean.maxSelection; the entry at index n has vote type n + 1, so vote
     * type t is shown by typeOptions[t - 1].
     */
    private var typeOptions: List<VoteTypeOptions> = emptyList()

    private var selectedPics: LinkedList<Uri> = LinkedList()

    /**
     * Index i comes from the dialog built by createTypeDialog, whose labels were copied from
     * typeOptions in the same order, so typeOptions[i] is the chosen entry.
     */
    private val typeOptionClickListener = object : BottomSelectionDialogFragment.OnOperationClickListener {
        override fun onOperationClick(i: Int) {
            val options = typeOptions[i]
            typeView?.text = options.text
            publishBean.voteType = options.voteType
        }
    }


    /**
     * Runs before any view exists: it caches sizes, binds the listener and fixes the default
     * closing time. Example: attached at T ms, closingTime becomes T + 86,400,000, one day later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        InjectHelper.injectUseCase(this)

        val res = resources
        deleteIconSize = res.getDimensionPixelSize(R.dimen.vote_item_delete_size)
        itemHeight = res.getDimensionPixelOffset(R.dimen.vote_item_height)
        val itemTextSize = res.getDimension(R.dimen.vote_item_text_size)
        itemMarginLeft = res.getDimensionPixelOffset(R.dimen.vote_item_margin_left)
        itemGap = res.getDimensionPixelOffset(R.dimen.vote_item_gap)
        itemMarginRight = res.getDimensionPixelOffset(R.dimen.vote_item_margin_right)

        picSize = res.getDimensionPixelSize(R.dimen.vote_pic_size)
        picDeleteIconSize = res.getDimensionPixelSize(R.dimen.vote_pic_delete_size)
        picFirstRowGap = res.getDimensionPixelSize(R.dimen.vote_pic_first_row_gap)
        picRowGap = res.getDimensionPixelSize(R.dimen.vote_pic_row_gap)
        picColumnGap = res.getDimensionPixelSize(R.dimen.vote_pic_column_gap)
        picColumnGapEnd = res.getDimensionPixelSize(R.dimen.vote_pic_column_gap_end)

        listener = context as? VotePublishFragmentListener

        createdTime = System.currentTimeMillis()
        publishBean.closingTime = Date(createdTime + oneDayOption.delay)

        val hintColor = res.getColor(R.color.vote_hint_color)
        val hint = res.getString(R.string.vote_subject_hint)

        // The limit 9 written into this message is the same limit the add-row button checks.
        maxItemToast = res.getString(R.string.vote_max_item_toast, 9)
        multiChoiceToast = res.getString(R.string.vote_multi_choice_toast)
    }

    /**
     * Missing keys leave the subject empty and the tag and user lists null; newInstance leaves out
     * empty values, and onViewCreated treats null lists as empty ones.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            initialSubject = it.getString(KEY_VOTE_SUBJECT, "")
            initialTags = it.getStringArrayList(KEY_VOTE_TAGS)
            initialUsers = it.getStringArrayList(KEY_VOTE_USERS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vote_publish, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val back = view.findViewById<View>(R.id.back_btn)
        back.setClickAction {
            listener?.onBackPressed()
        }

        val submit: View? = view.findViewById(R.id.publish_btn)
        submit?.setClickAction {
            EventAgentWrapper.onEvent(it.context, "vote_release_btn_click")
            submitVote()
        }
        submitButton = submit

        itemContainer = view.findViewById(R.id.vote_content_layout)

        subjectInput = view.findViewById(R.id.vote_subject_input)
        // EastAtHelper gets the same 500-character limit as the filter below; the !! throws if the
        // layout has no subject input.
        eastAtHelper.bindEditText(subjectInput!!, 500)
        subjectInput?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(500) {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                // LengthFilter returns null when the edit fits within 500 characters, and a
                // shortened or empty replacement when it does not, so a non-null result means the
                // input was cut.
                val result = super.filter(source, start, end, dest, dstart, dend)

                if (result != null) {
                    skipTextChange = true
                    ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.vote_subject_max_length_toast, 500))
                }

                return result
            }
        })

        subjectInput?.addTextChangedListener(object : TextWatcher {
            // Keeps publishBean.subject equal to the displayed text after every edit, including
            // setText calls.
            override fun afterTextChanged(s: Editable?) {
                publishBean.subject = s.toString()
                updateSubmitEnabled()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (skipTextChange) {
                    skipTextChange = false
                    return
                }

                // count == 1 means one character was put at start, as when typing; a pasted block
                // opens neither picker even if it contains '#' or '@'.
                if (s != null && count == 1) {
                    if ('#' == s[start]) {
                        listener?.onTopicInput()
                    } else if ('@' == s[start]) {
                        listener?.onMentionInput()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        // The subject is restored before the rows are built; rebuildVoteItems creates one row for
        // each entry already in publishBean.options.
        val subject = initialSubject
        val tags = initialTags ?: ArrayList()
        val users = initialUsers ?: ArrayList()
        restoreSubject(subject, tags, users)
        rebuildVoteItems()

        val addItemButton: View = view.findViewById(R.id.add_vote_item_btn)
        addItemButton.setOnClickListener {
            // Limit of nine rows. The bean entry is added before the view, so the new holder's
            // index matches its option index.
            val items = itemHolders.toMutableList()
            if (items.size >= 9) {
                ToastUtils.showToast(activity, maxItemToast, false)
                return@setOnClickListener
            }

            publishBean.addVoteItem("")
            updateSubmitEnabled()

            val holder = addVoteItemView(it.context, itemContainer!!, "")
            items.add(holder)

            itemHolders = items

            relayoutItems()
        }

        val addPic = view.findViewById<View>(R.id.add_vote_pic_btn)
        addPic.setClickAction {
            // Remaining capacity is nine minus the pictures already chosen; for example, 4 chosen
            // gives 5.
            listener?.onPicAddRequested(9 - selectedPics.size, selectedPics)
        }
        addPicButton = addPic

        closingTimeView = view.findViewById(R.id.closing_time_text)
        closingTimeView?.text = dateFormat.format(publishBean.closingTime)

        view.findViewById<View>(R.id.closing_time_layout)
                .setOnClickListener {
                    listener?.onClosingTimeClick()
                }

        typeView = view.findViewById(R.id.vote_type_text)
        // Made focusable so that setSelectedPics can move focus here, away from the text fields.
        typeView?.isFocusable = true
        typeView?.isFocusableInTouchMode = true

        // New votes start as single choice, vote type 1.
        val singleChoice = singleChoiceOption
        publishBean.voteType = singleChoice.voteType
        typeView?.text = singleChoice.text

        view.findViewById<View>(R.id.vote_type_layout)
                .setOnClickListener {
                    // Multi-choice needs more than two options; with two or fewer only a toast is
                    // shown.
                    if (publishBean.options.size <= 2) {
                        ToastUtils.showToast(activity, multiChoiceToast, false)
                        return@setOnClickListener
                    }

                    val fragment = createTypeDialog()
                    fragment.show(childFragmentManager, "BottomSelectionDialogFragment")
                }
        // Set last, once all views and listeners are bound.
        ready = true
        listener?.onFragmentReady()
    }

    /**
     * Drops every current row view and creates one row per publishBean.options entry, then lays
     * them out. Before the view exists itemContainer is null and nothing happens. activity!!
     * throws if the fragment is detached.
     */
    private fun rebuildVoteItems() {
        itemContainer?.let {
            itemHolders.forEach { holder ->
                holder.views.forEach { v -> it.removeView(v) }
            }
            val items = publishBean.options.map { item ->
                addVoteItemView(activity!!, it, item)
            }.toList()
            itemHolders = items
            relayoutItems()
        }
    }

    /**
     * Builds one option row from three views added straight to the container: a background view
     * that fixes the row height, the text input, and a delete icon. Each gets a generated id
     * because ConstraintSet links views by id; their positions are set later by layoutItems.
     */
    private fun addVoteItemView(context: Context, layout: ConstraintLayout, text: String?): VoteItemViewHolder {
        val itemView = View(context)
        itemView.id = ViewCompat.generateViewId()
        itemView.setBackgroundResource(R.drawable.vote_item_bg)
        // Width 0 means the width comes from the left and right links made in layoutItems.
        itemView.layoutParams = ConstraintLayout.LayoutParams(0, itemHeight)
        layout.addView(itemView)

        val input = inflateItemEditText(context, layout)
        input.id = ViewCompat.generateViewId()
        input.layoutParams = ConstraintLayout.LayoutParams(0, itemHeight)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        input.gravity = Gravity.CENTER_VERTICAL
        layout.addView(input)
        // The text is set before the watcher is added, so restoring a row does not write back into
        // the bean.
        if ((text?.length ?: 0) > 0) {
            input.setText(text, TextView.BufferType.EDITABLE)
        }
        input.addTextChangedListener(SimpleTextWatcher({
            // The index is looked up on each change rather than captured, so it stays right after
            // earlier rows are deleted.
            val i = findItemIndex(input)
            publishBean.updateVoteItem(i, it)
            updateSubmitEnabled()
        }))

        val closeView = ImageView(context)
        closeView.id = ViewCompat.generateViewId()
        closeView.setTag(R.id.vote_item_delete_tag, Unit)
        val lps = ConstraintLayout.LayoutParams(deleteIconSize, deleteIconSize)
        closeView.layoutParams = lps
        closeView.setImageResource(R.drawable.vote_item_delete)
        layout.addView(closeView)
        closeView.setDeleteAction {
            val i = findItemIndex(it)
            // At least two options are kept; the last two are only cleared
            if (itemHolders.size <= 2) {
                publishBean.updateVoteItem(i, "")

                val holder = itemHolders[i]
                // Clearing the text also fires this row's watcher, which writes the same empty
                // string into the bean.
                holder.editText.text.clear()
            } else {
                // The bean entry goes first; removeItem then drops the views and rebuilds the type
                // options from the updated bean.
                publishBean.deleteItem(i)
                removeItem(i)
            }
            updateSubmitEnabled()
        }

        return VoteItemViewHolder(itemView, input, closeView)
    }

    /**
     * Creates a picture view of picSize and a delete icon for one Uri; both are positioned by
     * relayoutPics.
     */
    private fun addPicView(context: Context, layout: ConstraintLayout, pic: Uri): VotePicViewHolder {
        val picView = SimpleDraweeView(context)
        picView.id = ViewCompat.generateViewId()
        // Corner radius of 5 pixels.
        val roundingParams = RoundingParams.fromCornersRadius(5f)
        picView.hierarchy.roundingParams = roundingParams
        picView.layoutParams = ConstraintLayout.LayoutParams(picSize, picSize)
        FrescoImageLoader.getInstance().loadImage(picView, pic, "vote")
        layout.addView(picView)

        val deleteIcon = ImageView(context)
        deleteIcon.id = ViewCompat.generateViewId()
        deleteIcon.layoutParams = ConstraintLayout.LayoutParams(picDeleteIconSize, picDeleteIconSize)
        deleteIcon.setImageResource(R.drawable.vote_pic_delete)
        layout.addView(deleteIcon)
        deleteIcon.setDeleteAction {
            // The index is found before anything is removed, and that same index then leaves
            // picHolders (through removePic) and selectedPics, keeping them parallel.
            val i = findPicIndex(it)

            removePic(i)
            selectedPics.removeAt(i)
        }

        return VotePicViewHolder(picView, deleteIcon)
    }

    /**
     * Example: maxSelection 3 gives single choice (type 1), then multi-choice labels allowing at
     * most 2 and at most 3 items (types 2 and 3). A count of 0 gives an empty list.
     */
    private fun rebuildTypeOptions() {
        val count = publishBean.maxSelection
        typeOptions = ArrayList<VoteTypeOptions>(count).apply {
            var i = 0
            while (i < count) {
                val option = if (i == 0) {
                    singleChoiceOption
                } else {
                    VoteTypeOptions("多选，最多${i + 1}项", i + 1)
                }

                add(option)
                i++
            }
        }
    }

    /**
     * Removes only the picture views and holders; selectedPics is left to the caller.
     */
    private fun removePicViews() {
        itemContainer?.let { layout ->
            for (holder in picHolders) {
                holder.views.forEach {
                    layout.removeView(it)
                }
            }
            picHolders = emptyList()
        }
    }

    /**
     * Linear scan over the holders; returns -1 when the view belongs to none of them.
     */
    private fun findPicIndex(view: View?): Int {
        var i = 0
        picHolders.forEach {
            if (it.containsView(view)) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Linear scan over the row holders; returns -1 when the view belongs to no row.
     */
    private fun findItemIndex(view: View?): Int {
        var i = 0
        itemHolders.forEach {
            if (it.containsView(view)) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * The container is passed only for layout params; the view is not attached, so the caller adds
     * it.
     */
    private fun inflateItemEditText(context: Context, layout: ConstraintLayout): EditText {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.vote_item_edit_text, layout, false) as EditText
    }

    private fun getTags(): ArrayList<String> {
        return eastAtHelper.getTags()
    }

    private fun getUsers(): ArrayList<String> {
        return eastAtHelper.getUsers()
    }

    private fun createTypeDialog(): BottomSelectionDialogFragment {
        // The list is rebuilt first so that the dialog labels and typeOptionClickListener use the
        // current maxSelection.
        rebuildTypeOptions()
        val texts = ArrayList<String>(typeOptions.size).apply {
            typeOptions.forEach {
                add(it.text)
            }
        }
        return BottomSelectionDialogFragment.newInstance(texts).apply {
            setOnOperationClickListener(typeOptionClickListener)
        }
    }

    /**
     * Reads the subject, tags and users fresh from the input and EastAtHelper at submit time, then
     * hands the pictures and the bean to the host; nothing is sent without a listener.
     */
    private fun submitVote() {
        publishBean.subject = subjectInput?.text.toString()
        publishBean.tags = getTags()
        publishBean.users = getUsers()

        listener?.onSubmit(selectedPics, publishBean)
    }

    /**
     * Positions the rows, then renumbers their hints; the !! requires the view to exist.
     */
    private fun relayoutItems() {
        val layout = itemContainer!!
        layoutItems(layout, itemHolders)
        updateItemHints(itemHolders)
    }

    // Places the pictures in a grid of three columns, followed by the add button
    private fun relayoutPics() {
        // firstRow is true at each row start (index 0, 3, 6) and picks the horizontal link: LEFT
        // to the container's LEFT with picFirstRowGap, otherwise to the previous picture's RIGHT
        // with picRowGap. firstColumn is true in the top row (index < 3) and picks the vertical
        // link: TOP to the anchor's TOP with picColumnGap, otherwise to the BOTTOM of the picture
        // three places back with picColumnGapEnd.
        itemContainer?.let { layout ->
            val constraints = ConstraintSet()
            // Cloning keeps the constraints of every view not touched here.
            constraints.clone(layout)

            val layoutId = layout.id
            val viewHolders = picHolders.toMutableList()
            var predecessor = layoutId
            // Example: index 4 is linked LEFT to picture 3's RIGHT and TOP to picture 1's BOTTOM.
            viewHolders.forEachIndexed { index, holder ->
                val firstRow = index % 3 == 0
                val firstColumn = index < 3
                val topView = if (firstRow) layoutId else viewHolders[index - 1].draweeView.id
                val leftView = if (firstColumn) R.id.vote_pic_anchor else viewHolders[index - 3].draweeView.id
                val marginTop = if (firstRow) picFirstRowGap else picRowGap
                val marginLeft = if (firstColumn) picColumnGap else picColumnGapEnd
                predecessor = holder.draweeView.id

                constraints.connect(predecessor, ConstraintSet.LEFT, topView, if (firstRow) ConstraintSet.LEFT else ConstraintSet.RIGHT, marginTop)
                constraints.connect(predecessor, ConstraintSet.TOP, leftView, if (firstColumn) ConstraintSet.TOP else ConstraintSet.BOTTOM, marginLeft)

                // Both sides are tied to the picture's right edge and both ends to its top edge,
                // which centres the icon on the picture's top-right corner.
                val deleteViewId = holder.deleteView.id
                constraints.connect(deleteViewId, ConstraintSet.LEFT, predecessor, ConstraintSet.RIGHT)
                constraints.connect(deleteViewId, ConstraintSet.RIGHT, predecessor, ConstraintSet.RIGHT)
                constraints.connect(deleteViewId, ConstraintSet.TOP, predecessor, ConstraintSet.TOP)
                constraints.connect(deleteViewId, ConstraintSet.BOTTOM, predecessor, ConstraintSet.TOP)
            }

            // The constraints, the pictures' included, are applied only inside this block, so
            // nothing moves while addPicButton is null.
            addPicButton?.let { addPicButton ->
                val size = viewHolders.size
                val full = size == 9
                val addPicButtonId = addPicButton.id
                val topView: Int
                val marginTop: Int
                val leftView: Int
                val marginLeft: Int
                val topLink: Int
                val leftLink: Int
                val rightLink: Int
                if (full) {
                    // INVISIBLE rather than GONE keeps the button laid out, to the right of
                    // picture 8 and below picture 5.
                    addPicButton.visibility = View.INVISIBLE
                    constraints.setVisibility(addPicButton.id, View.INVISIBLE)

                    topView = viewHolders.last().draweeView.id
                    marginTop = picRowGap
                    leftView = viewHolders[size - 3 - 1].draweeView.id
                    marginLeft = picColumnGapEnd

                    topLink = ConstraintSet.RIGHT
                    rightLink = ConstraintSet.END
                    leftLink = ConstraintSet.BOTTOM
                } else {
                    addPicButton.visibility = View.VISIBLE
                    constraints.setVisibility(addPicButton.id, View.VISIBLE)
                    // The button takes the next free cell by the same rules as a picture at index
                    // size. For example, size 3 puts it at a row start below picture 0, and size 0
                    // puts it at the anchor; its START link mirrors its LEFT link.
                    val firstRow = size % 3 == 0
                    val firstColumn = size < 3
                    topView = if (firstRow) layoutId else viewHolders.last().draweeView.id
                    marginTop = if (firstRow) picFirstRowGap else picRowGap
                    leftView = if (firstColumn) R.id.vote_pic_anchor else viewHolders[size - 3].draweeView.id
                    marginLeft = if (firstColumn) picColumnGap else picColumnGapEnd

                    topLink = if (firstRow) ConstraintSet.LEFT else ConstraintSet.RIGHT
                    rightLink = if (firstRow) ConstraintSet.START else ConstraintSet.END
                    leftLink = if (firstColumn) ConstraintSet.TOP else ConstraintSet.BOTTOM
                }

                constraints.connect(addPicButtonId, ConstraintSet.LEFT, topView, topLink, marginTop)
                constraints.connect(addPicButtonId, ConstraintSet.START, topView, rightLink, marginTop)
                constraints.connect(addPicButtonId, ConstraintSet.TOP, leftView, leftLink, marginLeft)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Animates the move from the old positions to the new ones.
                    TransitionManager.beginDelayedTransition(layout)
                }
                constraints.applyTo(layout)
            }
        }
    }

    /**
     * Rebuilds the holder list without index i and removes only that holder's views; an i outside
     * the list removes nothing but still re-lays out the grid.
     */
    private fun removePic(i: Int) {
        itemContainer?.let { layout ->
            val holders = ArrayList<VotePicViewHolder>()
            var index = 0
            picHolders.forEach { holder ->
                val notSkip = index++ != i
                if (!notSkip) {
                    holder.views.forEach {
                        layout.removeView(it)
                    }
                }

                if (notSkip) {
                    holders.add(holder)
                }
            }
            picHolders = holders
            relayoutPics()
        }
    }

    /**
     * An out-of-range i changes nothing. After the row goes, the type options are rebuilt and the
     * label is read as typeOptions[voteType - 1], which needs publishBean.voteType to stay within
     * 1..maxSelection after the bean's deleteItem.
     */
    private fun removeItem(i: Int) {
        val holders = itemHolders.toMutableList()
        val itemCount = holders.size

        itemContainer?.let { container ->
            if (i >= 0 && itemCount > i) {
                val holder = holders.removeAt(i)
                holder.views.forEach {
                    container.removeView(it)
                }
                itemHolders = holders
                relayoutItems()

                rebuildTypeOptions()
                typeView?.let {
                    val options = typeOptions[publishBean.voteType - 1]
                    it.text = options.text
                }
            }
        }
    }

    // Stacks the option rows one below the other, followed by the add button
    private fun layoutItems(container: ConstraintLayout, viewHolders: List<VoteItemViewHolder>) {
        val constraints = ConstraintSet()
        constraints.clone(container)
        val parentId = container.id
        // Rows chain downward from the top anchor; after the loop predecessor is the last row, or
        // the anchor when there are no rows, and the add button hangs below it.
        var predecessor = R.id.vote_item_top_anchor
        viewHolders.forEach {
            val id = it.itemContainer.id

            constraints.connect(id, ConstraintSet.LEFT, parentId, ConstraintSet.LEFT)
            constraints.connect(id, ConstraintSet.RIGHT, parentId, ConstraintSet.RIGHT)
            constraints.connect(id, ConstraintSet.TOP, predecessor, ConstraintSet.BOTTOM)

            val editTextId = it.editText.id
            val iconId = it.closeIcon.id
            constraints.connect(editTextId, ConstraintSet.LEFT, id, ConstraintSet.LEFT, itemMarginLeft)
            // The input fills the space from the left margin up to the delete icon, itemGap short
            // of it.
            constraints.connect(editTextId, ConstraintSet.RIGHT, iconId, ConstraintSet.LEFT, itemGap)
            constraints.connect(editTextId, ConstraintSet.TOP, id, ConstraintSet.TOP)
            constraints.connect(editTextId, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)

            // The icon sits at the row's right edge and is centred vertically by its top and
            // bottom links.
            constraints.connect(iconId, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT, itemMarginRight)
            constraints.connect(iconId, ConstraintSet.TOP, id, ConstraintSet.TOP)
            constraints.connect(iconId, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)

            predecessor = id
        }

        constraints.connect(R.id.add_vote_item_btn, ConstraintSet.TOP, predecessor, ConstraintSet.BOTTOM)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(itemContainer!!)
        }
        constraints.applyTo(itemContainer!!)
    }

    /**
     * Hints are numbered from 1 in the current order; after row 2 of 4 is deleted, the rows read
     * 1, 2, 3.
     */
    private fun updateItemHints(viewHolders: List<VoteItemViewHolder>) {
        var index = 0
        viewHolders.forEach {
            val hint = resources.getString(R.string.vote_item_hint, (++index).toString())
            it.editText.hint = hint
        }
    }

    /**
     * With an empty subject it only focuses the input. Otherwise the bean gets the raw subject,
     * tags and users, and the input shows the text rebuilt by EastAtHelper; that setText fires the
     * watcher, which then replaces publishBean.subject with the displayed text. The cursor offset
     * is counted on the raw subject.
     */
    private fun restoreSubject(subject: String?, tags: ArrayList<String>, users: ArrayList<String>) {
        if (TextUtils.isEmpty(subject)) {
            subjectInput?.requestFocus()
            return
        }

        publishBean.subject = subject!!
        publishBean.tags = tags
        publishBean.users = users
        subjectInput?.setText(eastAtHelper.buildText(subject, tags, users, false))
        subjectInput?.setSelection(subject.length)
        subjectInput?.requestFocus()
    }

    private fun updateSubmitEnabled() {
        // The button is enabled exactly when the bean validates.
        val enabled = publishBean.validate()
        submitButton?.isEnabled = enabled
    }

    fun addMention(uid: String, nickname: String): Boolean {
        // Returns EastAtHelper's result unchanged.
        return eastAtHelper.addUser(uid, nickname, true)
    }

    fun addTag(tag: String) {
        eastAtHelper.addTag(tag, true)
    }

    /**
     * A time before now is rejected with a toast, and the previous closing time stays.
     */
    fun setClosingTime(selectedTime: Date) {
        val now = Date()
        if (selectedTime.before(now)) {
            ToastUtils.showToast(activity, "结束时间不能早于当前时间", false)
            return
        }

        publishBean.closingTime = selectedTime
        val text = dateFormat.format(selectedTime)
        closingTimeView?.text = text
    }

    fun getClosingTime(): Date? {
        return publishBean.closingTime
    }

    /**
     * True when the bean holds data or at least one picture is selected.
     */
    fun hasContent(): Boolean = publishBean.hasData() || selectedPics.size > 0

    /**
     * A null options list keeps the current options. type must lie between 1 and the rebuilt
     * list's size. A closingTime of 0 means one day from now rather than from createdTime. The
     * rows are rebuilt last so that they reflect the possibly replaced options.
     */
    fun restoreVoteState(type: Int, options: ArrayList<String>?, closingTime: Long) {
        if (options != null) {
            publishBean.options = options
        }
        rebuildTypeOptions()
        val typeOption = typeOptions[type - 1]
        typeView?.text = typeOption.text
        publishBean.voteType = typeOption.voteType

        if (closingTime == 0L) {
            publishBean.closingTime = Date(System.currentTimeMillis() + oneDayOption.delay)
        } else {
            publishBean.closingTime = Date(closingTime)
        }
        val selectedTime = publishBean.closingTime
        val closingText = dateFormat.format(selectedTime)
        closingTimeView?.text = closingText

        rebuildVoteItems()

        updateSubmitEnabled()
    }

    fun isReady(): Boolean = ready

    /**
     * An empty list is ignored, and any current pictures stay. Otherwise the list is copied into a
     * new LinkedList, and all picture views are recreated; nothing happens without an activity or
     * a container.
     */
    fun setSelectedPics(pics: List<Uri>) {
        if (pics.isEmpty()) {
            return
        }

        activity?.let { host ->
            itemContainer?.let { layout ->
                selectedPics = LinkedList(pics)
                removePicViews()
                val holders = selectedPics.map {
                    addPicView(host, layout, it)
                }.toList()
                picHolders = holders
                relayoutPics()

                typeView?.requestFocus()
            }
        }
    }

    /**
     * Waits 300 ms before showing the soft keyboard for the subject input.
     */
    fun focusSubjectInput() {
        subjectInput?.postDelayed({
            Utils.showSoftInput(context, subjectInput)
        }, 300)
    }

    companion object {

        private const val KEY_VOTE_SUBJECT = "vote_subject"

        private const val KEY_VOTE_TAGS = "vote_tags"

        private const val KEY_VOTE_USERS = "vote_users"

        /**
         * 86,400,000 ms is 24 hours, the default time until a vote closes.
         */
        private val oneDayOption = VoteClosingTimeOptions("1天", 86400000L)
        /**
         * Vote type 1; index 0 of every list built by rebuildTypeOptions.
         */
        private val singleChoiceOption = VoteTypeOptions("单选", 1)

        /**
         * Empty values are left out of the bundle, so onCreate falls back to an empty subject and
         * null lists.
         */
        @JvmStatic
        fun newInstance(subject: String?, tags: ArrayList<String>, users: ArrayList<String>): VotePublishFragment {
            val fragment = VotePublishFragment()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(subject)) {
                bundle.putString(KEY_VOTE_SUBJECT, subject)
            }
            if (!tags.isEmpty()) {
                bundle.putStringArrayList(KEY_VOTE_TAGS, tags)
            }
            if (!users.isEmpty()) {
                bundle.putStringArrayList(KEY_VOTE_USERS, users)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    interface VotePublishFragmentListener {

        fun onFragmentReady()

        fun onTopicInput()

        fun onMentionInput()

        /**
         * remaining is nine minus selectedPics.size, and selectedPics is the fragment's current
         * list.
         */
        fun onPicAddRequested(remaining: Int, selectedPics: List<Uri>)

        fun onClosingTimeClick()

        fun onBackPressed()

        fun onSubmit(pics: List<Uri>, publishData: VotePublishBean)
    }

    fun bindUseCase(vpuc: VotePublishUseCase?) {

    }
}
