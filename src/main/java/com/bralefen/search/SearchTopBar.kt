/*
 * Builds the search bar row from its layout and wires the keyword field, clear icon and search
 * button to a SearchCallback. Each text edit runs onTextChanged and then afterTextChanged. These
 * store the untrimmed length, relabel the button as search or cancel, and show or hide the clear
 * icon before forwarding to the callback. On a click, the stored length decides between searching
 * and cancelling. The keyboard search action funnels into the same button click, so both paths
 * share one blank-keyword check.
 */
package com.bralefen.search

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.views.EditTextWithFont
import com.bralefen.views.TextViewWithFont
import com.ixvavan.kuaiya.R

/**
 *  搜索布局-顶部
 */
class SearchTopBar(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet), View.OnClickListener, TextWatcher {
    /**
     * The same button acts as search or cancel; onTextChanged rewrites its label on every edit.
     */
    val searchButton: TextViewWithFont
    private val keywordEdit: EditTextWithFont
    private val clearButton: ImageView

    /**
     * Holds the untrimmed length of the latest text. A field holding two spaces gives 2, so the
     * search branch runs and the trimmed blank check then rejects it.
     */
    private var textLength: Int = 0

    private var searchCallback:SearchCallback? = null

    /** The bar's row (keyword field, clear and search/cancel buttons). */
    private val searchLayout: View

    init {
        inflate(context, R.layout.search_top_bar, this)
        searchLayout = this.findViewById<View>(R.id.search_top_bar_container)


        searchButton = findViewById(R.id.btn_search)
        searchButton.setOnClickListener(this)
        clearButton = findViewById(R.id.clear_key_iv)
        clearButton.setOnClickListener(this)
        keywordEdit = findViewById(R.id.edit_keyword)
        // Gaining focus is turned into a click, so focusing the field reports onKeywordClick just
        // as tapping it does.
        keywordEdit.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    keywordEdit.performClick()
                }
            }
        }
        keywordEdit.setOnClickListener(this)
        keywordEdit.addTextChangedListener(this)
        keywordEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    val text = keywordEdit.text.toString()
                    // Whitespace-only input counts as empty. Returning true consumes the action; a
                    // non-blank keyword is handed to the search button's click so validation and
                    // callbacks happen in one place.
                    if (TextUtils.isEmpty(text.trim { it <= ' ' })) {
                        ToastUtils.showToast(AppEnvLite.getContext(), context.getString(R.string.search_keyword_empty))
                        return true
                    }
                    searchButton.performClick()
                    return false
                }
                return false
            }
        })
    }


    fun getSearchLayout(): View = searchLayout

    /** The button that searches while a keyword is typed and cancels the search otherwise. */
    fun getCancelButton(): TextView = searchButton

    fun getKeywordEdit(): EditTextWithFont {
        return keywordEdit
    }

    /**
     * The clear icon stays visible only while some text exists, including the empty text set by
     * the clear icon itself.
     */
    override fun afterTextChanged(s: Editable?) {
        if (TextUtils.isEmpty(s.toString())) {
            clearButton.visibility = View.INVISIBLE
        } else {
            clearButton.visibility = View.VISIBLE
        }

        searchCallback?.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_search -> //搜索
                if (textLength > 0) {
                    val keyword = keywordEdit.text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtils.showToast(context, context.getString(R.string.search_keyword_empty))
                        Utils.showSoftInput(context, keywordEdit)
                        return
                    }
                    // The context is cast to Activity here, so the bar has to be inflated with an
                    // Activity context.
                    Utils.hideSoftInput(context as Activity, keywordEdit.windowToken)
                    searchCallback?.onSearch(keyword)
                } else {
                    // With an empty field the button reads cancel, so the click reports onCancel
                    // instead of a search.
                    searchCallback?.onCancel()
                }

            R.id.clear_key_iv -> { //清空文字
                // setText passes through the watcher first, so the length drops to 0, the label
                // becomes cancel and the icon hides before onClearKeyword runs.
                keywordEdit.setText("")
                searchCallback?.onClearKeyword()
            }
            R.id.edit_keyword -> //输入关键字
                searchCallback?.onKeywordClick(keywordEdit.text.toString())
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        searchCallback?.onTextChanged(s, start, before, count)

        // A null sequence counts as length 0, which selects the cancel label.
        textLength = s?.let { it.length } ?: 0
        if (textLength > 0) {
            searchButton.text = StringUtils.getString(R.string.search)
        } else {
            searchButton.text = StringUtils.getString(R.string.cancel)
        }
    }

    fun setSearchCallback(searchCallback:SearchCallback?) {
        this.searchCallback = searchCallback
    }



}
