/*
 * Builds a ConstraintLayout container whose children come from JSON props. Each add or replace
 * method submits a JobWorker task. Its doInBackground step parses the props, creates the child
 * through ProomLayoutManager, records the child and its props on this group and returns the
 * content views. Its onComplete step then puts those views into the real layout. The group also
 * holds a select-background view, a follow button and a stamp view. Follow and stamp views are
 * kept only by seat audio and video groups; any other group passes them up to a parent that
 * implements the matching container interface.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.proom.ProomJobWorker
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.JobWorker
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements all three container interfaces, so child factories such as ProomFollowButton.create
 * can register their views with the group that creates them.
 */
open class ProomCommonViewGroup<L : ProomDyViewGroupProps>(layoutManager: ProomLayoutManager) :
    ProomViewGroup<L>(layoutManager), ISelectBgContainer, IFollowContainer, IStampContainer {
    private var selectBgView: ProomSelectBgView? = null
    private var followButton: ProomFollowButton? = null
    private var stampView: ProomStampView? = null
    /**
     * Releases the group through the base class first, then each child; null entries in children
     * are skipped.
     */
    override fun release() {
        super.release()
        for (child in children) {
            child?.release()
        }
    }

    /**
     * Inserts one child at position: the child is created and recorded in doInBackground, and its
     * content view is added in onComplete. If parsing or creation gives null, nothing is recorded
     * and onComplete adds nothing.
     */
    fun addChildFromJson(context: Context, position: Int, childJson: JSONObject) {
        ProomJobWorker.submit(object : AddViewTask(position) {
            override fun doInBackground(): View? {
                val props = ProomLayoutManager.parseProps(childJson)
                if (props != null) {
                    val view = ProomLayoutManager.createView(
                        false,
                        context,
                        getLayoutManager(),
                        props,
                        this@ProomCommonViewGroup
                    )
                    if (view != null) {
                        addChildAt(viewPosition, view)
                        val size: Int = getProps().children.size
                        // Out-of-range positions, including -1, append the props. For example,
                        // with 3 recorded children, position 5 appends at index 3, while position
                        // 1 inserts before the current second entry.
                        if (viewPosition > -1 && viewPosition < size) {
                            getProps().children.add(viewPosition, props)
                        } else {
                            getProps().children.add(props)
                        }
                        // This may be null even though the child was recorded above; onComplete
                        // then skips adding a view.
                        return view.getContentView()
                    }
                }
                return null
            }

            override fun onComplete(result: View?) {
                if (result != null) {
                    addViewAt(viewPosition, result)
                }
            }
        })
    }

    /**
     * Appends children from the array in order. It skips entries that are not objects, have an
     * empty or missing id, or whose id is already a key in mapChildViews, so children already
     * known to the caller are not created twice.
     */
    fun addChildrenFromJson(
        context: Context,
        childJsonArray: JSONArray,
        mapChildViews: Map<String, ProomBaseView<out ProomDyBaseViewProps>>
    ) {
        ProomJobWorker.submit(object : JobWorker.Task<List<View>>() {
            override fun doInBackground(): List<View> {
                val childAmount: Int = childJsonArray.length()
                val list = mutableListOf<View>()
                for (i in 0..<childAmount) {
                    val childJson = childJsonArray.optJSONObject(i)
                    if (childJson != null) {
                        val id = childJson.optString("id", "")
                        if (!TextUtils.isEmpty(id) && !mapChildViews.containsKey(id)) {
                            val props = ProomLayoutManager.parseProps(
                                childJson
                            )
                            if (props != null) {
                                val view = ProomLayoutManager.createView(
                                    false,
                                    context,
                                    getLayoutManager(),
                                    props,
                                    this@ProomCommonViewGroup
                                )
                                if (view != null) {
                                    addChild(view)
                                    // remember the json order, so when another child added after a while,
                                    // we can insert the child by position.
                                    getProps().children.add(props)
                                    // The child and its props are recorded even when it has no
                                    // content view; only views with content reach onComplete.
                                    if (view.getContentView() != null) {
                                        list.add(view.getContentView()!!)
                                    }
                                }
                            }
                        }
                    }
                }
                return list
            }

            override fun onComplete(result: List<View>?) {
                // Views are added in array order through addView2; a null result adds nothing.
                result?.forEach { addView2(it) }
            }
        })
    }

    /**
     * Rebuilds all children. clearChildren runs inside doInBackground before the new list is
     * built, while the old Android views stay in the layout until onComplete removes them.
     */
    fun replaceChildrenFromJson(context: Context, childJsonArray: JSONArray) {
        ProomJobWorker.submit(object : JobWorker.Task<List<View>>() {
            override fun doInBackground(): List<View> {
                // remove all children
                clearChildren()
                // now refresh!
                val childAmount: Int = childJsonArray.length()
                val list = mutableListOf<View>()
                for (i in 0..<childAmount) {
                    val childJson = childJsonArray.optJSONObject(i)
                    // Entries are filtered by a non-empty name here rather than by id, and no
                    // duplicate check is made.
                    if (childJson != null && !TextUtils.isEmpty(childJson.optString("name"))) {
                        val props = ProomLayoutManager.parseProps(
                            childJson
                        )
                        if (props != null) {
                            // Props are recorded before creation, so an entry whose view or
                            // content view cannot be created still stays in the props list.
                            getProps().children.add(props)
                            val view = ProomLayoutManager.createView(
                                false,
                                context,
                                getLayoutManager(),
                                props,
                                this@ProomCommonViewGroup
                            )
                            // Only children that have a content view are added as children and
                            // shown.
                            if (view?.getContentView() != null) {
                                addChild(view)
                                list.add(view.getContentView()!!)
                            }
                        }
                    }
                }
                return list
            }

            override fun onComplete(result: List<View>?) {
                // remove all
                if (getView() == null || getView() is ViewGroup) {
                    val group = getView() as ViewGroup?
                    group?.removeAllViews()
                }
                result?.forEach { addView2(it) }
            }
        })
    }

    protected override fun createView(context: Context): View? {
        // The root is a ConstraintLayout, so the ViewGroup cast in replaceChildrenFromJson
        // succeeds unless a subclass overrides this method.
        return ConstraintLayout(context)
    }

    /**
     * Intentionally empty: the group binds no props of its own here.
     */
    override fun bindProps(
        context: Context,
        props: L,
        parent: ProomViewGroup<*>?
    ) {
    }

    fun getSelectBgView(): ProomSelectBgView? {
        return selectBgView
    }

    /**
     * A newly set select background always starts as GONE.
     */
    override fun setSelectBgView(selectBgView: ProomSelectBgView) {
        this.selectBgView = selectBgView
        this.selectBgView?.setViewVisibility(View.GONE)
    }

    fun getFollowButton(): ProomFollowButton? {
        return followButton
    }

    /**
     * Only ProomSeatAudioView and ProomSeatVideoView keep the button. Any other group forwards it
     * to its parent group when that parent is an IFollowContainer; otherwise the button is
     * dropped.
     */
    override fun setFollowButton(followButton: ProomFollowButton) {
        if (this is ProomSeatAudioView || this is ProomSeatVideoView) {
            this.followButton = followButton
        } else if (getParentGroup() != null && getParentGroup() is IFollowContainer) {
            getParentGroup()?.setFollowButton(followButton)
        }
    }

    fun getStampView(): ProomStampView? {
        return stampView
    }

    /**
     * Same routing as setFollowButton, but the parent must be an IStampContainer.
     */
    override fun setStampView(stampView: ProomStampView) {
        if (this is ProomSeatAudioView || this is ProomSeatVideoView) {
            this.stampView = stampView
        } else if (getParentGroup() != null && getParentGroup() is IStampContainer) {
            getParentGroup()?.setStampView(stampView)
        }
    }

    companion object {
        /**
         * Runs setup with the props and parent before applying props.data through updateData.
         */
        fun create(
            context: Context, layoutManager: ProomLayoutManager,
            props: ProomDyViewGroupProps,
            parent: ProomCommonViewGroup<*>?
        ): ProomCommonViewGroup<ProomDyViewGroupProps> {
            val groupView =
                ProomCommonViewGroup<ProomDyViewGroupProps>(
                    layoutManager
                )
            groupView.setup(context, props, parent)
            groupView.updateData(props.data)
            return groupView
        }
    }
}
