/*
 * Shows a paged list of recruiting groups and handles requests to join them. Tapping a row calls
 * applyJoinGroup directly. The response drives a dialog or toast, marks the row joined through the
 * view model, and for status 2 posts a join-success event on the event bus. An apply-all result
 * observed from the view model shows a toast, may post the same event, and always triggers a
 * refresh. The empty view gets a styled button that opens an H5 page, and rows are separated by
 * indented dividers.
 */
package com.bralefen.knightgroup.fragment.recruit

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.env.AppEnvLite
import com.bralefen.h5.H5UrlConstants
import com.bralefen.knightgroup.NetManagerUtils
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.activities.JoinSuccessGotoBelongActivity
import com.bralefen.knightgroup.bean.KnightGroupToastBean
import com.bralefen.knightgroup.fragment.recruit.usercase.RecruitApplyAllStatus
import com.bralefen.knightgroup.view.ConfirmDialog
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

class GroupRecruitFragment :
    MvvmRlwFragment<SealedGroupRecruit, GroupRecruitAdapter, LinearLayoutManager, GroupRecruitViewModel>() {

    companion object {

        private val TAG = GroupRecruitFragment::class.java.simpleName

        fun getTag(): String = TAG

        fun newInstance(): GroupRecruitFragment {
            return GroupRecruitFragment()
        }
    }

    /**
     * Handed to the adapter, which attaches it to each bound recruit holder; a tap forwards the
     * item and its adapter position to requestJoinGroup.
     */
    private val itemListener = object : SealedGroupRecruitViewHolder.GroupRecruitViewHolder.Listener {
        override fun onClick(group: SealedGroupRecruit.GroupRecruitItem, position: Int) {
            requestJoinGroup(group, position)
        }
    }

    private fun requestJoinGroup(item: SealedGroupRecruit.GroupRecruitItem, position: Int) {
        NetManagerUtils.applyJoinGroup(item.clubId, object : ModelRequestListener<KnightGroupToastBean> {
            // The server message is preferred; an empty msg falls back to the generic
            // request_failed string.
            override fun onFailure(e: HttpError, errno: Int, msg: String, data: KnightGroupToastBean?) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.request_failed))
                }
            }

            override fun onResponse(response: KnightGroupToastBean?) {
                if (response != null) {
                    if (!TextUtils.isEmpty(response.toast)) {
                        // A toast with applyStatus 1 becomes a modal dialog that touching outside
                        // cannot dismiss; any other status, or a null mContext, shows a plain
                        // toast instead.
                        if (mContext != null && response.applyStatus == 1) {
                            val confirmDialog = ConfirmDialog(mContext)
                            confirmDialog.setCanceledOnTouchOutside(false)
                            confirmDialog.setContent(response.toast)
                            confirmDialog.show()
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), response.toast)
                        }
                    }
                    // Statuses 1 and 2 both mark the row joined at the tapped position; only 2
                    // also posts the join-success event. For example, status 2 with a toast shows
                    // a toast (not the dialog), marks the row and posts the event, while status 0
                    // only shows its toast.
                    if (1 == response.applyStatus || 2 == response.applyStatus) {
                        viewModel.updateJoinState(item, position, true)
                        if (response.applyStatus == 2) {
                            EventBusManager.getInstance().eventBus.post(JoinSuccessGotoBelongActivity.JOIN_SUCCESS_EVENT)
                        }
                    }
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.request_failed))
                }
            }

            override fun onAsyncResponse(response: KnightGroupToastBean?) {
            }

        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_group_recruit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment as lifecycle owner, so the observer is removed when the
        // fragment is destroyed.
        viewModel.applyAllStatus.observe(this, Observer {
            when (it) {
                is RecruitApplyAllStatus.ApplyFailed -> {
                    // Only MsgFailure carries a message that is shown; any other failure kind gets
                    // the generic string.
                    if (it.failure is Failure.MsgFailure) {
                        ToastUtils.showToast(AppEnvLite.getContext(), (it.failure as Failure.MsgFailure).message)
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.request_failed))
                    }

                }
                is RecruitApplyAllStatus.ApplySuccess -> {
                    val response = it.result
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.toast)) {
                            ToastUtils.showToast(AppEnvLite.getContext(), response.toast)
                        }
                        if (2 == response.applyStatus) {
                            EventBusManager.getInstance().eventBus.post(JoinSuccessGotoBelongActivity.JOIN_SUCCESS_EVENT)
                        }
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.request_failed))
                    }
                    // Runs for every success result, including a null response, so the list is
                    // reloaded either way.
                    viewModel.refresh()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rlw.swipeToLoadLayout.background = null
        setupJumpButton()
    }

    private fun setupJumpButton() {
        rlw.emptyView.setEmptyText(StringUtilsLite.getString(R.string.recruit_empty_text))
        // Writing the modified layoutParams back is what makes the 50dp height take effect.
        val button = rlw.emptyView.jump_btn
        val layoutParams = button.layoutParams
        layoutParams.height = Resource.dpToPx(50)
        button.layoutParams = layoutParams
        button.visibility = View.VISIBLE
        button.text = StringUtilsLite.getString(R.string.recruit_empty_button_text)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        button.setTextColor(button.context.resources.getColor(R.color.recruit_jump_button_text))
        button.paint.isFakeBoldText = true
        button.background = button.context.resources.getDrawable(R.drawable.recruit_jump_button_bg)
        button.setOnClickListener {
            openH5Page()
        }
    }

    private fun openH5Page() {
        H5Inner.create(H5UrlConstants.RECRUIT_EMPTY_JUMP_URL)
            .start(context)
    }

    override fun handleFailure(failure: PageFailure?) {
        val theFailure = failure?.failure
        if (theFailure is Failure.FailureWrapper) {
            // For errNo "1308" (compared as a string), the message is toasted and the same
            // join-success event as a status-2 apply is posted. The base handling still runs
            // afterwards for every failure.
            if ("1308" == theFailure.errNo) {
                ToastUtils.showToast(AppEnvLite.getContext(), theFailure.msg)
                EventBusManager.getInstance().eventBus.post(JoinSuccessGotoBelongActivity.JOIN_SUCCESS_EVENT)
            }
        }
        super.handleFailure(failure)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        val paint = Paint()
        paint.color = ResourcesCompat.getColor(resources, R.color.recruit_divider, null)
        paint.strokeWidth = 1f

        // Each divider starts this many pixels (80dp) right of its row's left edge.
        val offset = Resource.dpToPx(80)

        // divider under each item, indented from the left edge
        return object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val childCount = parent.childCount

                // Only the currently attached children are visited, so a line is drawn under each
                // visible row, the last one included. For example, a row with left 0 and bottom
                // 300 gets a line at y 300 from x 80dp to parent.right.
                for (i in 0 until childCount) {
                    val view = parent.getChildAt(i)

                    val startX = view.left + offset
                    val endX = parent.right
                    val y = view.bottom.toFloat()
                    c.drawLine(startX.toFloat(), y, endX.toFloat(), y, paint)
                }
            }

        }
    }

    override fun createViewModel(): GroupRecruitViewModel {
        return ViewModelProviders.of(this)[GroupRecruitViewModel::class.java]
    }

    override fun createAdapter(): GroupRecruitAdapter {
        // rlw acts as the loading listener; context!! throws if the fragment is not attached when
        // the adapter is created.
        return GroupRecruitAdapter(rlw, context!!, itemListener)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }
}
