/*
 * Resolves a small path language against org.json data, where text without ':' is taken literally
 * as the value. evaluate scans the source once, character by character, building StackFrame path
 * lists; each '[' pushes the enclosing frame on a stack so that the inner frame's match key and
 * value can pick an array index for it. A frame's match walks the data to turn a key=value filter
 * or a plain number into an index appended to its own path, and resolve walks the finished path to
 * a string. parseKeys separately lists the keys right after each ':' for hasKey, and must run
 * before hasKey can return true.
 */
package com.bralefen.proom

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.util.Stack

/**
 * 有数据相关特征的字段，都按照表达式的方式处理，用通用方式存取。
 * 表达式中包含":"时才按数据路径解析：
 * 1. ":"之后用"."分隔的是各级key值。
 * 2. "["，"]"之间如果有"="，那么会按"key=value"在数组中查找匹配元素的下标。
 * 3. "["，"]"之间带"$"的片段直接作为路径解析取值。
 * 其余不含":"的都当成字符串，直接作为值。
 * 用 evaluate 传入数据对象来解析表达式得到值。
 **/
class ProomExpression(val property: String, private val source: String) {
    // 待解析的key的集合
    val keys: HashSet<String> = HashSet()
    // 当前表达式解析出的值，如果表达式不需要动态解析key指，则此值直接就存在
    var value: String? = null
        private set

    /**
     * Holds one path being built. The text before ':' becomes its first segment, so "p:list"
     * starts at root key "p"; matchKey and matchValue are set only when this frame is the inner
     * part of a bracket.
     */
    class StackFrame constructor() {
        private val path: MutableList<String> = mutableListOf()
        var wildcard = false
        var valid = true
        var matchKey: String? = null
        var matchValue: String? = null

        fun addSegment(key: String) {
            path.add(key)
        }

        /**
         * Walks the path from obj and, when it ends on an array, appends an index chosen from
         * frame. With no match key the match value is the index itself; otherwise it is the first
         * element whose key, read as a string, equals the match value. For path [p, list] with
         * id=3 and the element with id "3" at position 1, the path becomes [p, list, 1]. valid
         * ends false on a missing key, an empty array, no hit or a null match value.
         */
        fun match(obj: JSONObject?, frame: StackFrame?) {
            if (obj == null) {
                valid = false
                return
            }
            // valid is reset on each call, but path keeps growing across calls, so an index added
            // by an earlier match stays in place for later ones.
            valid = true
            var cursor: JSONObject = obj
            var seg : String
            var index = ""

            var skip = false
            for (k in path.indices) {
                if (skip) {
                    skip = false
                    continue
                }
                seg = path[k]
                val v = cursor.opt(seg)
                if (v == null) {
                    valid = false
                    break
                }
                if (v is JSONObject) {
                    cursor = v
                } else if (v is JSONArray) {
                    // An array before the last segment is entered through the index segment that
                    // follows it.
                    if (k < path.size - 1) {
                        val next = v.optJSONObject(path[k + 1].toIntOrNull() ?: -1)
                        if (next == null) {
                            valid = false
                            break
                        }
                        cursor = next
                        // The index segment is used up here, so the next turn is skipped; e.g. [p,
                        // list, 1, tags] enters element 1 of list and then reads tags.
                        skip = true
                        continue
                    }
                    if (frame == null) {
                        valid = false
                        break
                    }
                    val key = frame.matchKey
                    val value = frame.matchValue
                    if (value == null) {
                        valid = false
                        break
                    }
                    if (key == null) {
                        // A plain "[2]" or a value resolved from a '$' bracket is taken as the
                        // index as it is.
                        index = value
                        break
                    }
                    val array = v
                    val size = array.length()
                    if (size <= 0) {
                        valid = false
                        break
                    }
                    for (i in 0 until size) {
                        val obj = array.optJSONObject(i)
                        if (obj != null && obj.has(key)) {
                            val temp = obj.optString(key)
                            if (value == temp) {
                                index = "" + i
                                // This break leaves only the element loop; the outer loop ends
                                // anyway because the array was the last segment.
                                break
                            }
                        }
                    }
                    valid = index != ""
                    if (!valid) {
                        break
                    }
                }
            }
            if (index != "" && valid) {
                path.add(index)
            }
        }

        /**
         * Follows objects by key and arrays by numeric segment, and stores the end value as a
         * string only while matchValue is still null, so a second call returns the first result. A
         * non-numeric segment on an array throws, is logged and leaves matchValue as it was; an
         * invalid frame just returns the current matchValue.
         */
        fun resolve(dataObject: JSONObject): String? {
            if (valid) {
                var cursor: Any? = dataObject
                var seg: String
                val size = path.size
                try {
                    for (i in 0 until size) {
                        seg = path[i]
                        if (cursor is JSONObject) {
                            cursor = cursor.opt(seg)
                        } else if (cursor is JSONArray) {
                            cursor = cursor.opt(seg.toInt())
                        } else {
                            // A primitive or a missing value reached before the path ends gives no
                            // result, and the walk ends there.
                            cursor = null
                            break
                        }
                    }
                    if (matchValue == null && cursor != null) {
                        matchValue = cursor.toString()
                    }
                } catch (e: Exception) {
                    Log.e("proom-expression", "error", e)
                }
            }
            return matchValue
        }
    }

    /**
     * Meaningful only after parseKeys has filled keys.
     */
    fun hasKey(key: String): Boolean{
        return keys.contains(key)
    }

    /**
     * Only the first segment after each ":" is collected, e.g. "a:b.c[d=1]" and "a:b" yield {"b"};
     * keys stay empty when there is no ":".
     */
    fun parseKeys(): ProomExpression {
        if (!source.contains(":")){
            return this
        }
        val array = source.toCharArray()
        var builder = StringBuilder()
        var save = false
        // ':' starts a fresh key and turns saving on; the first '.' or '[' ends that key and turns
        // saving off, so later segments and bracket text are not saved unless another ':' follows.
        for (i in array) {
            when {
                ':' == i -> {
                    builder = StringBuilder()
                    save = true
                }
                '.' == i -> {
                    if (builder.isNotEmpty()) {
                        // 只有紧跟在":"之后的key才需要待替换
                        if (save) {
                            keys.add(builder.toString())
                        }
                        builder = StringBuilder()
                    }
                    save = false
                }
                '[' == i -> {
                    if (builder.isNotEmpty()) {
                        // 只有紧跟在":"之后的key才需要待替换
                        if (save) {
                            keys.add(builder.toString())
                        }
                        builder = StringBuilder()
                    }
                    save = false
                }
                ']' == i || '$' == i -> {
                }
                else -> {
                    builder.append(i)
                }
            }
        }
        // a key that ends the expression ("a:b") is read too
        if (save && builder.isNotEmpty()) {
            keys.add(builder.toString())
        }
        return this
    }

    /**
     * With no ':' the source itself becomes the value; a null obj or a failed '$' bracket leaves
     * value unchanged.
     */
    fun evaluate(obj: JSONObject?) {
        if (!source.contains(":")){
            value = source
            return
        }
        if (obj == null) {
            return
        }

        var frame: ProomExpression.StackFrame? = null
        var frameNew: ProomExpression.StackFrame = ProomExpression.StackFrame()

        var builder = StringBuilder()
        val stack = Stack<ProomExpression.StackFrame>()
        // 只有完整遍历了表达式才取值
        var success = true
        // Tracing "p:list[id=3].name": "p" and "list" become outer segments, '[' pushes that
        // frame, and the inner frame gets matchKey "id" and, at ']', matchValue "3". The outer
        // match then appends the found index, the '.' after ']' adds nothing because builder was
        // reset, and "name" is added after the loop, giving [p, list, 1, name].
        for (i in source.toCharArray()) {
            when {
                ':' == i -> {
                    val key = builder.toString()
                    frameNew.addSegment(key)
                    builder = StringBuilder()
                }
                '.' == i -> {
                    if (builder.isNotEmpty()) {
                        val key = builder.toString()
                        frameNew.addSegment(key)
                        builder = StringBuilder()
                    }
                }
                '[' == i -> {
                    val key = builder.toString()
                    frameNew.addSegment(key)
                    stack.push(frameNew)
                    frameNew = ProomExpression.StackFrame()
                    builder = StringBuilder()
                }
                '=' == i -> {
                    // Text before '=' names the element field compared during match; the text
                    // after it, up to ']', is the wanted value.
                    frameNew.matchKey = builder.toString()
                    builder = StringBuilder()
                }
                '$' == i -> {
                    // '$' makes the bracket content a path of its own: at ']' it is resolved
                    // against obj, and the result becomes the match value, or the direct index
                    // when no '=' came first, for the frame popped beneath it.
                    frameNew.wildcard = true
                }
                ']' == i -> {
                    val key = builder.toString()
                    if (!frameNew.wildcard) {
                        frameNew.matchValue = key
                        val frame = stack.pop()
                        frame.match(obj, frameNew)
                        frameNew = frame
                    } else {
                        frameNew.addSegment(key)
                        // valid is only set false by match, so this check trips only when a nested
                        // bracket inside this '$' path failed.
                        if (!frameNew.valid) {
                            success = false
                            break
                        }
                        frameNew.resolve(obj)
                        // With an empty stack frameNew stays this frame, and the final resolve
                        // returns the value already cached here, so segments after it do not
                        // change the result.
                        if (!stack.isEmpty()){
                            val frame = stack.pop()
                            frame.match(obj, frameNew)
                            frameNew = frame
                        }
                    }
                    builder = StringBuilder()
                }
                else -> {
                    builder.append(i)
                }
            }
        }
        if (builder.isNotEmpty()) {
            val key = builder.toString()
            frameNew.addSegment(key)
        }
        frame = frameNew
        // success is still true only after a full pass; the outer frame's path now holds every
        // index found, and resolve turns it into the value, or null when nothing is found at its
        // end.
        if (success && frame != null) {
            value = frame.resolve(obj)
        }
    }
}
