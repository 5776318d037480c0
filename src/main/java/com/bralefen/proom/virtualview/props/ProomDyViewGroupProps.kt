/*
 * Builds the property tree for a container node from JSON. create constructs the object and then
 * runs initProps, which fills the base properties and then walks the "child" array. Each child
 * object becomes a typed props object, chosen by its "name" field, and is appended to children in
 * array order, so a nested "view" recurses into another container. Names the switch does not
 * handle go to onUnknownChild, which subclasses can override to add their own child types to the
 * same list.
 */
package com.bralefen.proom.virtualview.props

import android.text.TextUtils
import org.json.JSONObject

/**
 * VirtualView容器型控件base属性
 */
open class ProomDyViewGroupProps protected constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {

    companion object {
        /**
         * initProps runs only after the constructor has finished, so _children is already
         * initialized when parseChildren appends to it.
         */
        fun create(jsonObj: JSONObject): ProomDyViewGroupProps {
            return ProomDyViewGroupProps(jsonObj).apply { initProps(jsonObj) }
        }
    }

    private val _children: MutableList<ProomDyBaseViewProps> = mutableListOf()
    /**
     * Returns the backing list itself, so callers that add to or remove from it change this
     * container's children.
     */
    val children: MutableList<ProomDyBaseViewProps>
        get() = _children

    protected open fun parseChildren(jsonObj: JSONObject) {
        // A missing "child" array leaves children empty.
        jsonObj.optJSONArray("child")?.let { childArray ->
            // 遍历所有的子控件
            for (childIdx in 0 until childArray.length()) {
                // Elements that are not JSON objects give null here and are skipped silently.
                childArray.optJSONObject(childIdx)?.let { childJsonObj ->
                    val childName = childJsonObj.optString("name")
                    // optString gives an empty string when "name" is absent, so unnamed children
                    // are dropped and never reach onUnknownChild.
                    if (TextUtils.isEmpty(childName)) {
                        return@let
                    }
                    // A "view" child goes through the companion create of this class, so it always
                    // becomes a plain ProomDyViewGroupProps even when a subclass is doing the
                    // parsing.
                    when (childName) {

                        "view" -> _children.add(create(childJsonObj))

                        "label" -> _children.add(ProomDyLabelProps.create(childJsonObj))

                        "lottie" -> _children.add(ProomDyLottieAnimProps.create(childJsonObj))

                        "image" -> _children.add(ProomDyImageProps.create(childJsonObj))

                        "contributeView" -> _children.add(ProomDyContributorsProps.create(childJsonObj))

                        "followButton" -> _children.add(ProomDyFollowButtonProps.create(childJsonObj))

                        // 麦位
                        "seatView" -> _children.add(ProomDySeatProps.create(childJsonObj))

                        // 性别
                        "genderView" -> _children.add(ProomDyGenderProps.create(childJsonObj))

                        // 帧动画(新版)
                        "keyframePro" -> _children.add(ProomDyAvatarFrameProps.create(childJsonObj))

                        // 帧动画(老版)
                        "keyframe" -> _children.add(ProomDyFrameProps.create(childJsonObj))

                        else -> onUnknownChild(childName, childJsonObj, _children)
                    }
                }
            }
        }
    }

    /**
     * Base properties are parsed first, and children are parsed after them.
     */
    override fun initProps(jsonObj: JSONObject) {
        super.initProps(jsonObj)

        // 解析内部子控件属性
        parseChildren(jsonObj)
    }

    /**
     * The default does nothing, so unknown names are ignored. Overrides get the live list and
     * decide themselves whether to append to it.
     */
    open fun onUnknownChild(
        childName: String,
        childJson: JSONObject,
        childList: MutableList<ProomDyBaseViewProps>
    ) {
        // nothing
    }
}
