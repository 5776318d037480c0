/*
 * Shows the header of a joined title and a group-chat button whose text, style and click action
 * follow the group-chat value held in a shared view model. onCreate finds the router, builds a
 * BossClubTitleDelegate and reads the TitleJoinedArgs stored by newInstance. onViewCreated then
 * binds the delegate, wires the button and observes the shared group-chat value. Applying to join
 * writes a new status back into that value, and the observer redraws the button from it.
 */
package com.bralefen.bossclub.title

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.InjectHelper
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.main.TitleJoined
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.trackApplyGroup
import com.bralefen.utils.ToastUtils
import kotlin.jvm.JvmStatic
import kotlinx.android.parcel.Parcelize

class BossClubJoinedTitleFragment : BaseFragment() {

    /**
     * Resolved on first use. The ?. calls below allow it to be null, and then chat reads, writes
     * and observation are all skipped.
     */
    private val sharedViewModel by lazy { sharedBossClubViewModel() }

    lateinit var delegate: BossClubTitleDelegate

    lateinit var args: TitleJoinedArgs

    lateinit var titleInfo: TitleJoined

    lateinit var groupChatView: TextView

    /**
     * Active and inactive differ only in text color and background drawable; the caller sets the
     * text.
     */
    private fun updateButtonStyle(active: Boolean) {
        val color = ContextCompat.getColor(
            requireContext(),
            if (active) R.color.boss_club_group_chat_active else R.color.boss_club_group_chat_inactive
        )
        val bg = if (active) R.drawable.bg_boss_club_group_chat_active else R.drawable.bg_boss_club_group_chat_inactive
        groupChatView.setTextColor(color)
        groupChatView.setBackgroundResource(bg)
    }

    // Group chat status: 1 = not applied, 2 = applied, 3 = joined
    private fun updateGroupChatView(chat: GroupChat) {
        // A status with no branch here leaves the view visible with its previous text and style.
        // Status 1 shows the button only when the title is active or isAuchor is set; otherwise it
        // hides the button.
        if (chat.exists) {
            groupChatView.visibility = View.VISIBLE
            when (chat.status) {
                1 -> {
                    if (titleInfo.isActive || titleInfo.isAuchor) {
                        groupChatView.text = "申请入群"
                        updateButtonStyle(true)
                    } else {
                        groupChatView.visibility = View.GONE
                    }
                }
                3 -> {
                    groupChatView.text = "进入群聊"
                    updateButtonStyle(true)
                }
                2 -> {
                    groupChatView.text = "已申请"
                    updateButtonStyle(false)
                }
            }
        } else {
            groupChatView.visibility = View.GONE
        }
    }

    private val applicationContext: Context by lazy {
        requireActivity().applicationContext
    }

    private fun getGroupChat() = sharedViewModel?.groupChat?.value

    /**
     * Does nothing when there is no group-chat value or no use case. On success it stores status 3
     * when isSuccess is true and 2 otherwise, and the observer redraws the button.
     */
    private fun applyGroupChat() {
        getGroupId()?.let { gid ->
            getJoinGroupChatUseCase()?.invoke(
                GroupChatParams(
                    gid
                )
            ) { result ->
                result.fold({
                    // The left branch of fold is the failure case; the status is left unchanged,
                    // so the button still offers to apply.
                    ToastUtils.showToast(context?.applicationContext, "申请失败，请稍候重试", false)
                }, {
                    val status = if (it.isSuccess) 3 else 2
                    // Copies the current value so gid and exists are kept. If the value has become
                    // null, null is written and the observer ignores it.
                    sharedViewModel?.groupChat?.value = getGroupChat()?.copy(status = status)
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // 1001 must match the request code used by startModify in onCreate; only an OK result
            // carrying data reaches the delegate.
            requestCode == 1001
                    && resultCode == Activity.RESULT_OK
                    && data != null
            -> delegate.handleModifiedName(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Walks up the parent fragments to the nearest BossClubRouter and falls back to the host
        // activity; router stays null if neither implements it.
        var parent = parentFragment
        while (parent != null && parent !is BossClubRouter) {
            parent = parent.parentFragment
        }
        val router = (parent ?: activity) as? BossClubRouter
        delegate = BossClubTitleDelegate(
            router = router,
            startModify = { startActivityForResult(it, 1001) },
            newShareViewModel = { sharedBossClubViewModel() }
        )
        // Requires the argument stored by newInstance; without it the !! throws a
        // NullPointerException.
        args = arguments?.getParcelable<TitleJoinedArgs>("key_boss_club_title")!!
        titleInfo = args.title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_boss_club_joined_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.bindViews(view)
        delegate.showTitle(titleInfo)
        val groupChatView = view.findViewById<TextView>(R.id.group_chat).also {
            // The click actions mirror the statuses in updateGroupChatView; status 1 records a
            // tracking event before applying.
            it.setOnClickListener { view ->
                val chat = sharedViewModel?.groupChat?.value ?: return@setOnClickListener
                if (chat.exists) {
                    when (chat.status) {
                        1 -> {
                            trackApplyGroup(view.context.applicationContext, titleInfo.source)
                            applyGroupChat()
                        }
                        3 -> BossClubManager.startGroupChat(it.context, chat.gid)
                        2 -> ToastUtils.showToast(applicationContext, "申请成功，请等待群主审核", false)
                    }
                } else {
                    ToastUtils.showToast(applicationContext, "尚未创建群", false)
                }
            }
        }
        // Must be assigned before the observer below is registered, because updateGroupChatView
        // reads this field.
        this.groupChatView = groupChatView
        // LiveData delivers its latest value once the owner is active, so the button is drawn from
        // any state already present.
        sharedViewModel?.groupChat?.observe(this) { chat ->
            chat ?: return@observe
            updateGroupChatView(chat)
        }
    }

    fun getGroupId() = getGroupChat()?.gid

    /**
     * Returns null when InjectHelper has no implementation, which makes applyGroupChat do nothing.
     */
    fun getJoinGroupChatUseCase() = InjectHelper.getImplementation()?.getJoinGroupChatUseCase()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(args: TitleJoinedArgs): BossClubJoinedTitleFragment {
            return BossClubJoinedTitleFragment().apply {
                // Stored under the same key that onCreate reads.
                arguments = Bundle().apply {
                    putParcelable("key_boss_club_title", args)
                }
            }
        }

        /**
         * Parcelize generates the Parcelable code, so the args can travel in the fragment's
         * Bundle.
         */
        @Parcelize
        data class TitleJoinedArgs(val title: TitleJoined) : Parcelable
    }
}
