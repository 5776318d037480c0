/*
 * Draws the VIP search dialog and turns the user's input into presenter calls. Each text change
 * starts a new search, scrolling to the bottom of the list asks for the next page, a tapped result
 * is chosen for the seat, and the unset button empties it. Results the presenter sends either
 * replace or extend the local list. Once a seat is filled or emptied, the page is told and asked
 * to close the dialog. bindPresenter binds both directions, so it comes before onViewCreated.
 */
package com.bralefen.fansgroup.vips.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.vips.FansGroupVipMember
import com.bralefen.fansgroup.vips.NoMemberPlaceHolder
import com.bralefen.utils.ToastUtils

/**
 * Draws the VIP search dialog: a search box, the found members (tap one to give it the seat), a
 * button to empty a held seat and one to close.
 */
class VipSearchViewManager : Contract.ViewManager {

    private var presenter: Contract.Presenter? = null
    private var interaction: Contract.Interaction? = null
    private var context: Context? = null
    /**
     * Backing list of the adapter; showResults is the only place that changes it.
     */
    private val results = ArrayList<MemberSearchResult>()
    private val adapter = ResultAdapter()

    override fun bindPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
        // Binds back so the presenter can push results and messages to this view manager.
        presenter.bindViewManager(this)
    }

    override fun onAttach(context: Context) {
        this.context = context
    }

    override fun setInteraction(interaction: Contract.Interaction?) {
        this.interaction = interaction
    }

    override fun getLayoutId() = R.layout.fansgroup_vip_search

    override fun onViewCreated(view: View) {
        view.findViewById<EditText>(R.id.vip_search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires on every edit, so each keystroke starts a fresh search from the first page.
            override fun afterTextChanged(s: Editable?) {
                presenter?.search(s?.toString() ?: "")
            }
        })
        view.findViewById<RecyclerView>(R.id.vip_search_list).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@VipSearchViewManager.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Reached the bottom when the list can no longer scroll down; the presenter
                    // ignores this without a further page or while a search is running.
                    if (!recyclerView.canScrollVertically(1)) presenter?.loadMore()
                }
            })
        }
        view.findViewById<View>(R.id.vip_search_unset).apply {
            // Shown only when the seat already has a member at view creation; it is not updated
            // afterwards.
            visibility = if (presenter?.currentMember() != null) View.VISIBLE else View.GONE
            setOnClickListener { presenter?.unset() }
        }
        view.findViewById<View>(R.id.vip_search_close).setOnClickListener { interaction?.dismissVipSearch() }
    }

    override fun onDestroy() {
        // After this, toasts and result taps do nothing because context and presenter are null.
        context = null
        presenter = null
    }

    override fun showResults(results: List<MemberSearchResult>, append: Boolean, more: Boolean) {
        // A fresh search replaces the list, a further page is added after the rows already shown.
        if (!append) this.results.clear()
        this.results.addAll(results)
        adapter.notifyDataSetChanged()
    }

    override fun showMessage(message: String) {
        // Without a context (before onAttach or after onDestroy) the message is dropped.
        context?.let { ToastUtils.showToast(it, message) }
    }

    override fun onSeatFilled(position: Int, member: FansGroupVipMember) {
        // The page is updated before it is asked to close the dialog.
        interaction?.updateVipMember(position, member)
        interaction?.dismissVipSearch()
    }

    override fun onSeatEmptied(position: Int, noMember: NoMemberPlaceHolder) {
        interaction?.resetVipMember(position, noMember)
        interaction?.dismissVipSearch()
    }

    private inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            // Twelve density-independent pixels of padding, e.g. 24 px at density 2.0.
            val pad = (12 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(pad, pad, pad, pad)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun getItemCount() = results.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val result = results[position]
            (holder.itemView as TextView).text = result.nickname
            // Captures the result bound to this row, so a tap chooses what the row shows now.
            holder.itemView.setOnClickListener { presenter?.choose(result) }
        }
    }
}
