/*
 * Inflates one tag chip, binds a Tag to it with bindTag and installs its click behaviour from the
 * shared TagManager flags and counters. setSelected writes to mTag, so bindTag has to run before
 * anything changes the selection. A click can show a limit toast, report to itemSelectedListener
 * (add, select or edit), or flip selection on the view, the label and the Tag together. The branch
 * is chosen by checking own-tag limits first, then isSecondFlag, then isSelectedListItem, and each
 * early return skips the later branches.
 */
package com.bralefen.tagging.views

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.base.BaseApplication
import com.bralefen.tagging.bean.Tag
import com.bralefen.tagging.bean.TagManager
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R

class MyTagItemView(context: Context?) : ConstraintLayout(context) {
    /**
     * When this is null, clicks still toggle selection, but no one is told about add, select or
     * edit events.
     */
    var itemSelectedListener: UnsetTagContainerLayoutNew.OnItemSelectedListener? = null
    lateinit var mTag: Tag
    lateinit var tagBg: ConstraintLayout
    lateinit var tagName: TextView
    lateinit var delImg: ImageView

    init {
        ViewGroup.inflate(context, R.layout.ano, this)
        initView()
    }

    private fun initView() {
        tagBg = findViewById(R.id.dor)
        tagName = findViewById(R.id.dp7)
        delImg = findViewById(R.id.dov)
    }

    /**
     * Selection is read from the label, so it reports the last state applied to tagName.
     */
    override fun isSelected(): Boolean {
        return tagName.isSelected
    }

    /**
     * Keeps the Tag model, the label and the background in step, and throws if mTag has not been
     * bound yet.
     */
    override fun setSelected(selected: Boolean) {
        mTag.selected = selected
        tagName.isSelected = selected
        tagBg.isSelected = selected
    }

    fun bindTag(item: Tag, showDel: Boolean) {
        mTag = item
        // If showDel is true but isSecondFlag is false, the delete icon keeps whatever visibility
        // it already had.
        if (showDel) {
            if (TagManager.instance.isSecondFlag) {
                delImg.visibility = View.VISIBLE
            }
        } else {
            delImg.visibility = View.GONE
        }
        tagName.text = mTag.label
        // Add-type tags restyle the label, while all other tags set the chip background instead.
        if (mTag.add) {
            tagName.setBackgroundResource(R.drawable.afg)
            tagName.setTextColor(0xFF999999.toInt())
        } else {
            tagBg.setBackgroundResource(R.drawable.dg)
        }
        // Own kind-0 tags whose count is below secondIndex cannot be selected: a click only shows
        // a toast and the text is greyed out. For example, count 2 with secondIndex 3 takes this
        // path.
        if (mTag.isMe && mTag.kind == 0 && mTag.count < TagManager.instance.secondIndex) {
            tagBg.setOnClickListener {
                ToastUtils.showToast(
                    BaseApplication.getContext(),
                    resources.getString(R.string.ac6, TagManager.instance.secondIndex)
                )
            }
            // The getColor overload that takes a theme exists from API 23, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tagName.setTextColor(resources.getColor(com.qihoo.qchatkit.R.color.tag_not_click_text_color, null))
            } else {
                tagName.setTextColor(resources.getColor(com.qihoo.qchatkit.R.color.tag_not_click_text_color))
            }
            return
        }
        if (TagManager.instance.isSecondFlag) {
            tagBg.setOnClickListener { view ->
                if (!mTag.isSelectedListItem) {
                    if (mTag.add) {
                        itemSelectedListener?.onAddClicked()
                    } else {
                        // Once firstIndex reaches 5, new selections are blocked, except at exactly
                        // 5 for a kind-1 tag while isFirstFlag is set, or for an already selected
                        // tag that is being cleared. For example, firstIndex 6 always shows the
                        // toast.
                        if (TagManager.instance.firstIndex >= 5
                            && !(TagManager.instance.firstIndex == 5 && mTag.kind == 1 && TagManager.instance.isFirstFlag)
                            && !(TagManager.instance.firstIndex == 5 && mTag.selected)
                        ) {
                            ToastUtils.showToast(
                                BaseApplication.getContext(),
                                resources.getString(R.string.c_6, TagManager.instance.firstIndex)
                            )
                        } else {
                            // The view is toggled first and its state is then copied, so the model
                            // and the label agree before the listener receives mTag.
                            view.isSelected = !view.isSelected
                            mTag.selected = view.isSelected
                            tagName.isSelected = view.isSelected
                            itemSelectedListener?.onTagSelected(mTag, mTag.position)
                        }
                    }
                } else {
                    // Items in the selected list open editing instead of toggling.
                    itemSelectedListener?.onTagEdit(mTag)
                }
            }
            return
        }
        // Without isSecondFlag, only items outside the selected list get a click listener.
        if (!mTag.isSelectedListItem) {
            tagBg.setOnClickListener { view ->
                if (TagManager.instance.secondList.size >= 3 && !mTag.selected) {
                    // This toast appears only when secondList has three or more entries and the
                    // tag is unselected, so selected tags can still be cleared.
                    ToastUtils.showToast(
                        BaseApplication.getContext(),
                        resources.getString(R.string.c_6, TagManager.instance.secondList.size)
                    )
                } else {
                    view.isSelected = !view.isSelected
                    mTag.selected = view.isSelected
                    tagName.isSelected = view.isSelected
                    itemSelectedListener?.onTagSelected(mTag, mTag.position)
                }
            }
        }
    }
}
