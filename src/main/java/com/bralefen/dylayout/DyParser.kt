package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAudioAnimView
import com.bralefen.dylayout.virtual.views.DyAudioView
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyMediaView
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.dylayout.virtual.views.DyView
import org.json.JSONObject

/**
 * Builds the layout tree from the H5 layout json. A node is {"id", "type", "prop", "keys",
 * "children"}; every node is registered with the data center, so data changes of its keys find
 * it. An update is {"views": [node, ...]} (or one node): each names an existing node by id, its
 * "prop" is applied and given "children" replace the old ones.
 */
class DyParser {

    fun parseRoot(dyContext: DyContext, data: JSONObject): DyRootView {
        val root = DyRootView(dyContext, data)
        dyContext.dataCenter.addObserver(root)
        parseChildren(dyContext, root, data)
        dyContext.setRootView(root)
        return root
    }

    fun parseUpdate(dyContext: DyContext, data: JSONObject): ParseH5Result {
        val updated = ArrayList<DyBaseView>()
        val root = dyContext.getRootView()
        if (root != null) {
            val views = data.optJSONArray("views")
            if (views != null) {
                for (i in 0 until views.length()) {
                    views.optJSONObject(i)?.let { applyUpdate(dyContext, root, it, updated) }
                }
            } else {
                applyUpdate(dyContext, root, data, updated)
            }
        }
        return ParseH5Result(data, updated)
    }

    private fun applyUpdate(dyContext: DyContext, root: DyRootView, json: JSONObject, updated: ArrayList<DyBaseView>) {
        // A node id the current layout lacks is skipped.
        val node = root.findById(json.optString("id")) ?: return
        node.applyProp(json.optJSONObject("prop"))
        if (node is DyView && json.has("children")) {
            node.removeAllChildren()
            parseChildren(dyContext, node, json)
        }
        if (!updated.contains(node)) {
            updated.add(node)
        }
    }

    private fun parseChildren(dyContext: DyContext, parent: DyView, json: JSONObject) {
        val children = json.optJSONArray("children") ?: return
        for (i in 0 until children.length()) {
            val childJson = children.optJSONObject(i) ?: continue
            val child = when (childJson.optString("type")) {
                "media" -> DyMediaView(dyContext, childJson, parent)
                "audio" -> DyAudioView(dyContext, childJson, parent)
                "audio_anim" -> DyAudioAnimView(dyContext, childJson, parent)
                else -> DyView(dyContext, childJson, parent)
            }
            dyContext.dataCenter.addObserver(child)
            parent.addChild(child)
            parseChildren(dyContext, child, childJson)
        }
    }
}
