/*
 * Coordinates the comment-settings UI for one live room. It picks either the dialog or the sidebar
 * versions of the menu and the sensitive-word panel according to isSideBar, wires their click
 * callbacks, and keeps a playing flag. init must run first, because context and both ids are
 * lateinit and reading them earlier throws. checkChatAuthority asks the server through
 * CommentSetHTTPRequest and stores the answer, treating any failure as false. Saving from the menu
 * posts the edited bean and closes the menu. Opening the panel closes the menu, and confirming the
 * panel brings the menu back.
 */
package com.bralefen.live.commnet

import android.app.Activity
import com.bralefen.live.commnet.bean.ChatAuthorityBean

class CommentSetHelper {
    lateinit var context: Activity
    lateinit var mAuchorUid: String
    lateinit var mLiveId: String
    private var menuView: CommentMenuView? = null
    private var sensitiveView: CommentSensitiveView? = null
    /**
     * Written only through setPlaying. It stays false until the asynchronous checkChatAuthority
     * call answers.
     */
    private var playing = false
    private var isSideBar = false

    fun getMenuView(): CommentMenuView? = menuView
    fun getSensitiveView(): CommentSensitiveView? = sensitiveView
    fun isPlaying() = playing
    fun checkChatAuthority() {
        CommentSetHTTPRequest().getChatAuthorityFunc(mAuchorUid, mLiveId, object :
                CommentSetHTTPRequest.CommentRequestCallBack<Boolean>() {
            override fun onFailure() {
                setPlaying(false)
            }

            override fun onSuccess(result: Boolean) {
                setPlaying(result)
            }
        })
    }

    fun init(
            context: Activity,
            isSideBar: Boolean,
            mAuchorUid: String,
            mLiveId: String
    ) {
        this.context = context
        this.isSideBar = isSideBar
        this.mAuchorUid = mAuchorUid
        this.mLiveId = mLiveId
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /**
     * Attached to every new menu in showMenu. mCommentData comes from the menu's view, so saving
     * sends whatever the user edited there.
     */
    private val menuClickCallBack =
            object : CommentBaseView.ClickCallBack {
                override fun onSensitiveClick(mCommentData: ChatAuthorityBean) {
                    menuView?.dismiss2()
                    showSensitiveView(mCommentData)
                }

                override fun onSaveClick(mCommentData: ChatAuthorityBean) {
                    CommentSetHTTPRequest().addChatAuthority(mAuchorUid, mLiveId, mCommentData)
                    menuView?.dismiss2()
                }
            }
    /**
     * Passing false keeps the menu's current comment data, since only true clears it, then reloads
     * the data and shows the menu again. Both panel types also call onConfirm from their dismiss
     * listener, so any way of closing the panel reopens the menu.
     */
    private val sensitiveClick =
            object : CommentSetSensitiveView.CommentSensitiveViewClick {
                override fun onConfirm() {
                    sensitiveView?.dismiss3()
                    menuView?.setVisible(false)
                }
            }

    /**
     * The panel is created once and then reused, so its type is fixed by isSideBar on the first
     * call. The listener is reassigned on every call. While the panel is already showing, the new
     * data is not bound.
     */
    fun showSensitiveView(mCommentData: ChatAuthorityBean) {
        if (!isSideBar) {
            if (sensitiveView == null) {
                sensitiveView =
                        CommentSetSensitive(
                                context,
                                isSideBar
                        )
            }
        } else {
            if (sensitiveView == null) {
                sensitiveView =
                        CommentSetSensitiveSideBar(
                                context,
                                isSideBar
                        )
            }
        }
        sensitiveView!!.getSetSensitiveView().clickListener = sensitiveClick
        if (!sensitiveView!!.isShowing()) {
            sensitiveView?.bindAuthority(mCommentData)
        }
    }

    /**
     * Unlike the panel, a new menu is built on every call and replaces menuView. setVisible(true)
     * clears earlier comment data before loading the settings for mAuchorUid and mLiveId.
     */
    fun showMenu() {
        if (!isSideBar) {
            menuView =
                    CommentSetMenu(
                            context,
                            isSideBar,
                            mAuchorUid,
                            mLiveId
                    )
        } else {
            menuView =
                    CommentSetMenuSideBar(
                            context,
                            isSideBar,
                            mAuchorUid,
                            mLiveId
                    )
        }
        menuView?.getBaseView()?.setClickCallBack(menuClickCallBack)
        if (!menuView!!.isShowing()) {
            menuView?.setVisible(true)
        }
    }


}
