package com.qihoo.qchatkit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.redpacket.GetRedBagStatusCallback;
import com.bralefen.redpacket.OpenRedPackrtView;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.UpdateMessageStatus;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.GroupItemPopup;
import java.util.ArrayList;
import java.util.List;

/**
 * 方法: getMessage()  功能:获取指定位置上的一条消息
 * 方法: getCount()    功能:获取当前msgList的长度即一共多少条消息
 * 方法: getItemViewType()  功能:根据消息的类型和方向,返回对应的视图类型
 * 方法: getView() 功能:点击头像打开个人资料页
 * 方法: getView() 功能:当是发消息时点击发送状态重新发送
 * 方法: getView() 功能:显示或隐藏时间
 */

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
    
    private ProgressDialog progressDialog = null;
    
    private Activity activity;
    private List<Message> msgList = new ArrayList<Message>();
    
    private Long userId;
    
    private QChatCallback unreadMessageCheckBack = null;
    private long firstUnReadMsgId;
    private String groupName;
    private long groupId;
    private GroupItemPopup itemPopup;
    private AvatorOnLongClickListener avatorOnLongClickListener;
    private OpenRedPackrtView openRedPackrtView;
    private GetRedBagStatusCallback redBagStatusCallback;
    private boolean isNull;
    
    Constant.ChatViewType mChatViewType = null;
    String NobleId_self = "-null";
    
    ImChatViewControl mImChatViewControl;
    
    /**
     * Appends without notifying the list. For sent messages, the current group's active mark and
     * role are stamped onto the message; with no cached mark, an empty string is used.
     */
    public void addMessage(Message message, String mark) {
        ALog.e("wjw03", "--MessageAdapter--addMessage--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
        ALog.e("wjw03", "--MessageAdapter--addMessage--1-isInMainThread()-->>" + Tools.isInMainThread());
        ALog.i("wjw03", "--MessageAdapter--addMessage--mark->>" + mark);
        if (msgList == null) {
            msgList = new ArrayList<Message>();
        }
        if (message.getDirect() == Message.Direct.SEND) {
            QHGroupMemberActiveMark activeMark = UserCache.getActiveMark(groupId);
            String mark$group = activeMark != null ? activeMark.activeMarkStr : "";
            if (message != null) {
                message.setActiveMark(mark$group);
                message.setRole(UserCache.getRole(groupId));
            }
        }
        msgList.add(message);
    }
    
    /**
     * Cycles the user's noble id 1 -> 2 -> 3 -> 1. A null or any other value is set to "1". The
     * cached NobleId_self is then re-read from the user object rather than from the computed
     * value.
     */
    public void changeNobleId_self() {
        String tempId = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        
        if (tempId == null) {
            tempId = "-null";
        }
        
        if (tempId.equals("1")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("2");
        } else if (tempId.equals("2")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("3");
        } else if (tempId.equals("3")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        } else {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        }
        NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        ALog.i("wjw02", "--MessageAdapter--changeNobleId_self--NobleId_self-->>" + NobleId_self);
    }
    
    /**
     * Queries the server for a red bag's status and opens the matching view. With no network it
     * only shows a toast and returns, so no progress dialog is shown.
     */
    public void checkRedBag(final Message msgCopy, RedBagMessageBody redBagMessageBody) {
        LivingLog.logWarning("redbag", "--checkRedBag--redBagMessageBody:" + redBagMessageBody.toString());
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
            return;
        }
        
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        
        // The same ProgressDialog instance is reused across calls and is created lazily on the
        // first call.
        progressDialog.configure(false, new ProgressDialog.Progressdialoglistener() {
            @Override
            public void onDialogDispear() {
            }
        });
        progressDialog.showDialog();
        
        redBagStatusCallback = new GetRedBagStatusCallback(new QChatCallback<DialogPackageInfoBean>() {
            @Override
            public void onError(int errno, String errmsg) {
                String msg = errmsg;
                if (TextUtils.isEmpty(errmsg)) {
                    msg = StringUtilsLite.getString(R.string.red_bag_network_exception);
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
                if (progressDialog != null) {
                    progressDialog.dismissDialog();
                }
            }
            
            @Override
            public void onSuccess(final DialogPackageInfoBean result) {
                // Once the activity is finishing, the result is dropped without touching any view.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                
                if (result != null && result.errno == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                    
                    // The local status is written back only while it is still 0. A mamountself
                    // above 0 gives status 3; otherwise a server status of 1 or 2 is copied. Any
                    // other result leaves it at 0 and nothing is persisted. For example,
                    // mamountself 0 with status 2 stores 2.
                    if (redBagMessageBody.getLocalStatus() == 0) {
                        int localStatus = 0;
                        
                        if (result.mamountself > 0) {
                            localStatus = 3;
                        } else if (result.status == 1 || result.status == 2) {
                            localStatus = result.status;
                        }
                        
                        if (localStatus > 0) {
                            redBagMessageBody.setLocalStatus(localStatus);
                            QChatKitAgent.asyncUpdateMessage(msgCopy, new QChatCallback() {
                                @Override
                                public void onError(int errno, String errmsg) {
                                    ALog.i("redbag", "--asyncUpdateMessage--更新失败,errno的值：" + errno + ",errmsg的值：" + errmsg);
                                }
                                
                                @Override
                                public void onSuccess(Object o) {
                                    // The update-succeeded callback posts to the main handler
                                    // before the status event goes on the bus, so subscribers
                                    // receive it on that thread.
                                    GlobalUtils.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ALog.i("redbag", "--asyncUpdateMessage--更新成功");
                                            EventBusManager.getInstance().getBus().post(new UpdateMessageStatus(msgCopy.getMsgId()));
                                        }
                                    });
                                }
                            });
                            
                        }
                        
                    }
                    
                    // The order of these checks matters. An amount already taken goes straight to
                    // the detail view, even when the bag has since expired or run out. Expired and
                    // run-out are checked before certification, so a certification status of 2 or
                    // 3 only matters for a bag that can still be opened.
                    if (result.mamountself > 0) {
                        LivingLog.logDebug("openRedPacket", "红包详情---红包已经被拆过--展示红包详情");
                        getRedBagDetail(redBagMessageBody.getSender(), redBagMessageBody.getTsId());
                    } else if (redBagMessageBody.getLocalStatus() == 2) {// 过期
                        LivingLog.logDebug("openRedPacket", "红包详情---红包没有被拆--但是红包已过期");
                        openRedPackrtView = new OpenRedPackrtView(activity, result, msgCopy, redBagMessageBody, 2);
                        openRedPackrtView.show();
                    } else if (redBagMessageBody.getLocalStatus() == 1) {// 抢完
                        LivingLog.logDebug("openRedPacket", "红包详情---手慢了--红包已被抢完");
                        openRedPackrtView = new OpenRedPackrtView(activity, result, msgCopy, redBagMessageBody, 1);
                        openRedPackrtView.show();
                    } else if (result.certificationStatus == 2 || result.certificationStatus == 3) {
                        handleRealNameCertify(result.certificationStatus, result.certificationStatusMessage);
                    } else {
                        LivingLog.logDebug("openRedPacket", "红包详情---红包没有被拆--需要拆红包");
                        openRedPackrtView = new OpenRedPackrtView(activity, result, msgCopy, redBagMessageBody, 0);
                        openRedPackrtView.show();
                    }
                } else if (result != null) {
                    onError(result.errno, result.errmsg);
                } else {
                    onError(-1, null);
                }
            }
        });
        
        QChatKitAgent.getRedBagStatus(redBagMessageBody.getSender(), redBagMessageBody.getTsId(), redBagStatusCallback);
        
    }
    
    int VisibleItemFirst_here;
    int VisibleItemLast_here;
    int visibleItemCount_here;
    int totalItemCount_here;
    
    /**
     * Stores the range last reported by the list's scroll callback. The last visible index is
     * first + count - 1; for example, first 10 and count 5 give 14. With a count of 0 it comes out
     * one below the first index.
     */
    public void deal_onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCounts, int totalItemCounts) {
        VisibleItemFirst_here = firstVisibleItem;
        visibleItemCount_here = visibleItemCounts;
        totalItemCount_here = totalItemCounts;
        VisibleItemLast_here = VisibleItemFirst_here + visibleItemCount_here - 1;
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--VisibleItemFirst_here-->" + VisibleItemFirst_here);
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--VisibleItemLast_here-->" + VisibleItemLast_here);
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--visibleItemCount_here-->" + visibleItemCount_here);
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--totalItemCount_here-->" + totalItemCount_here);
    }
    
    /**
     * The d, v and w methods all log at info level, and first logs at error level, the same as e.
     */
    public static class ALog {
        
        public static void d(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        public static void first(String tag, String msg) {
            Log.e(tag, msg);
        }

        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void v(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void w(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
    
    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        if (msgList == null) {
            return 0;
        }
        return msgList.size();
    }
    
    public boolean isPopupShowing() {
        if (itemPopup != null) {
            return itemPopup.isShowing();
        }
        return false;
    }
    
    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
    
    /**
     * Returns the view's own LayoutParams object after setting its size, so the view is changed
     * directly. The caller still has to apply the params for a re-layout.
     */
    public ViewGroup.LayoutParams getImageViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams temp = (ViewGroup.LayoutParams) view.getLayoutParams();
        temp.height = height;
        temp.width = width;
        return temp;
    }
    
    public Message getLastMessage() {
        if (msgList != null && !msgList.isEmpty()) {
            return msgList.get(msgList.size() - 1);
        }
        return null;
    }
    
    /**
     * Returns null for a null list or for any index outside 0 to size - 1.
     */
    public Message getMessage(int position) {
        if (msgList == null || position < 0 || position >= msgList.size()) {
            return null;
        }
        return msgList.get(position);
    }
    
    /**
     * Maps each message type and direction to a view type id. Receive and send rows of the same
     * type get different ids. Ids run from 0 to 18, and -1 is returned for any type not listed
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = getMessage(position);
        
        if (message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 0;
            }
            return 1;
        } else if (message.getType() == Message.Type.IMAGE) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 3;
            }
            return 2;
        } else if (message.getType() == Message.Type.NOTICE) {
            return 4;
        } else if (message.getType() == Message.Type.BURST) {
            return 6;
        } else if (message.getType() == Message.Type.UNKONWN) {
            return 5;
        } else if (message.getType() == Message.Type.RED_BAG) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 8;
            }
            return 7;
        } else if (message.getType() == Message.Type.CARD || message.getType() == Message.Type.CARD_NEW) {
            MessageBody messageBody = message.getBody();
            if (messageBody instanceof CardMessageBody) {
                
                // A CARD_NEW whose card version is invalid is retyped in place to UNKONWN. Later
                // binds therefore take the unknown-message path and skip card handling.
                if (message.getType() == Message.Type.CARD_NEW && ((CardMessageBody) messageBody).isVersionInvalid()) {
                    message.setType(Message.Type.UNKONWN);
                    return 5;
                } else if (((CardMessageBody) messageBody).isBigCardMode()) {
                    if (message.getDirect() == Message.Direct.RECEIVE) {
                        return 18;
                    }
                    return 17;
                    
                } else {
                    
                    if (message.getDirect() == Message.Direct.RECEIVE) {
                        return 11;
                    }
                    return 10;
                }
            } else {
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    return 11;
                }
                return 10;
            }
        } else if (message.getType() == Message.Type.VIDEO) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 16;
            }
            return 15;
        } else if (message.getType() == Message.Type.VOICE) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 14;
            }
            return 13;
        } else if (message.getType() == Message.Type.RECALL) {
            return 12;
        } else if (message.getType() == Message.Type.RED_BAG_TIP) {
            return 9;
        } else {
            ALog.i("wjw_error", "--MessageAdapter--getItemViewType--wjw_error--message.getType()-->>" + message.getType());
        }
        return -1;
    }
    
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The first-unread callback fires at most once. It fires when the row whose id equals
        // firstUnReadMsgId is first bound, and the callback is then cleared so later binds of that
        // row do not repeat it.
        final Message message = getItem(position);
        
        if (unreadMessageCheckBack != null) {
            if (message.getMsgId() == firstUnReadMsgId) {
                unreadMessageCheckBack.onSuccess(message);
                unreadMessageCheckBack = null;
            }
        }
        
        ViewHolder viewholdView = null;
        if (convertView == null) {
            viewholdView = new ViewHolder();
            convertView = createViewByMessage(message, viewholdView, position);
            viewholdView.TraceId = message.getTraceId();
            viewholdView.Position = position;
            viewholdView.MessageType = message.getType();
            viewholdView.direct = message.getDirect();
            test_holder(viewholdView);
            convertView.setTag(viewholdView);
            test_holder(viewholdView);
            
        } else {
            // A recycled row keeps its inflated layout only when it still fits the message.
            // Otherwise a fresh holder and view are built and tagged, so the holder's recorded
            // type, direction and notice action always describe the layout it is attached to.
            viewholdView = (ViewHolder) convertView.getTag();
            viewholdView.TraceId = message.getTraceId();
            viewholdView.Position = position;
            
            boolean crestFlag = false;
            // For the same message type, the layout is still rebuilt in two cases. One is a text
            // or @ message whose direction differs from the holder's. The other is a notice whose
            // newcomer flag (1 for a newer-join notice, 0 otherwise) differs from the holder's
            // noticeAction.
            if (viewholdView.MessageType == message.getType()) {
                // 新加入者通知使用单独的视图
                int highestPriority = 0;
                
                if (message.getType() == Message.Type.NOTICE) {
                    MessageBody body = message.getBody();
                    if (body instanceof NoticeMessageBody
                            && ((NoticeMessageBody) body).getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
                        highestPriority = 1;
                    }
                }
                
                // 文字消息方向已切换，重新inflate视图
                if ((message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT)) {
                    if (viewholdView.direct != message.getDirect()) {
                        crestFlag = true;
                    }
                }
                
                if (viewholdView.noticeAction != highestPriority) {
                    crestFlag = true;
                }
                
                if (crestFlag) {
                    viewholdView = new ViewHolder();
                    viewholdView.noticeAction = highestPriority;
                    convertView = createViewByMessage(message, viewholdView, position);
                    convertView.setTag(viewholdView);
                    viewholdView.TraceId = message.getTraceId();
                    viewholdView.Position = position;
                    viewholdView.MessageType = message.getType();
                    viewholdView.direct = message.getDirect();
                }
                
            } else if ((message.getType() != Message.Type.TXT || viewholdView.MessageType != Message.Type.AT
                    || viewholdView.direct != message.getDirect())
                    && (message.getType() != Message.Type.AT || viewholdView.MessageType != Message.Type.TXT
                    || viewholdView.direct != message.getDirect())) {
                // 文字与@消息同方向时复用视图,否则重新创建
                viewholdView = new ViewHolder();
                convertView = createViewByMessage(message, viewholdView, position);
                convertView.setTag(viewholdView);
                
                viewholdView.TraceId = message.getTraceId();
                viewholdView.Position = position;
                viewholdView.MessageType = message.getType();
                viewholdView.direct = message.getDirect();
            }
        }
        
        if (message.getType() == Message.Type.BURST) {
            GroupManagerController.OnBurstListener onBurstListener = GroupManagerController.InstanceHolder.groupManagerController.getOnBurstListener();
            MessageBody body = message.getBody();
            if (body instanceof BurstMessageBody && body != null) {
                ALog.i("yuanyc", "message.getMsgId()的值：" + message.getMsgId());
                if (message.getFrom() != null && message.getFrom().getNickname() != null) {
                    viewholdView.tvBurstTitle.setText(StringUtilsLite.getString(R.string.chat_burst_title, message.getFrom()
                            .getNickname(), groupName));
                }
                exectuteClick(viewholdView, message, onBurstListener);
            }
        }
        
        if (message.getType() != Message.Type.RECALL && message.getType() != Message.Type.NOTICE
                && message.getType() != Message.Type.UNKONWN && message.getType() != Message.Type.RED_BAG_TIP
                && message.getType() != Message.Type.CHECK && message.getType() != Message.Type.VIDEO_CHECK) {
            showAvatorAndName(message, viewholdView);
        }
        
        switch (message.getType()) {
        case TXT:
            handleTextMessage(message, viewholdView, position);
            break;
        case RECALL:
            handleRecallMessage(message, viewholdView, position);
            break;
        case AT:
            handleAtMessage(message, viewholdView, position);
            break;
        case NOTICE:
            isNull = handleNoticeMessage(message, viewholdView, position);
            break;
        case IMAGE:
            handleImageMessage(message, viewholdView, position, convertView);
            break;
        case CARD:
        case CARD_NEW:
            handleCardMessage(message, viewholdView);
            break;
        case RED_BAG:
            handleRedBagMessage(message, viewholdView, position, convertView);
            break;
        case RED_BAG_TIP:
            handleRedBagTipMessage(message, viewholdView);
            break;
        case VOICE:
            handleVoiceMessage(message, viewholdView, position);
            break;
        case VIDEO:
            handleVideoMessage(message, viewholdView, position);
            break;
        case UNKONWN:
            handleUnkonwnMessage(message, viewholdView, position);
            break;
        default:
            break;
        }
        
        // On sent rows, the avatar's long press is consumed and does nothing. Tapping the status
        // view resends the message at this position.
        if (message.getDirect() == Message.Direct.SEND) {
            if (viewholdView.head_iv != null) {
                viewholdView.head_iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                } // 长按 屏蔽头像长按事件
                );
            }
            View flagiv = null;
            if (convertView != null) {
                flagiv = convertView.findViewById(R.id.msg_status);
            }
            if (flagiv != null) flagiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealAgainSend(message, position);
                }
            });
            
        } else {
            
            if (viewholdView.head_iv != null) {
                viewholdView.head_iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        avatorOnLongClickListener.avatorOnLongClick(message);
                        return true;
                    }
                });
                // The touch listener only records press state for the chat view control. Returning
                // false leaves the event unconsumed, so the long-click listener above still fires.
                viewholdView.head_iv.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        com.qihoo.qchatkit.push.ALog.i("wjw02", "--MessageAdapter--holder.head_iv.setOnTouchListener--01--event.getAction()-->>" + event.getAction());
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 按下
                            mImChatViewControl.setAvatorOnLongClickListener_mark = true;
                            mImChatViewControl.ListView_ACTION_DOWN_Yes = false;
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // 取消
                            mImChatViewControl.setAvatorOnLongClickListener_mark = false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 抬起
                            mImChatViewControl.setAvatorOnLongClickListener_mark = false;
                        }
                        return false; // 一定要返回false，否则对setOnLongClickListener无影响！
                    }
                });
            }
        }
        
        if (viewholdView.head_iv != null) {
            viewholdView.head_iv.setOnClickListener(new View.OnClickListener() {
                // 点击头像跳转个人页,仅PORTRAIT模式下跳转
                @Override
                public void onClick(View v) {
                    // The profile opens only in PORTRAIT mode. A sent message uses this adapter's
                    // userId, and a received one uses the sender's id.
                    if (mChatViewType == Constant.ChatViewType.PORTRAIT) {
                        
                        long uid;
                        if (message.getDirect() == Message.Direct.SEND) {
                            uid = userId;
                        } else {
                            uid = message.getFrom().getId();
                        }
                        GlobalUtils.throwPackageStartActivity(activity, GlobalUtils.packageName,
                                "com.bralefen.profile.ta.PersonalActivity", uid);
                        GlobalUtils.goActivity(activity);
                    } else {
                        ALog.i("wjw02", "--MessageAdapter--head_iv.setOnClickListener--非PORTRAIT不跳-->>");
                    }
                    
                }
            });
        }
        // isNull is only reassigned when a NOTICE row is bound, so it is read together with the
        // NOTICE type check. Other types always show the timestamp.
        if (isNull && message.getType() == Message.Type.NOTICE) {
            TextView tv = (TextView) convertView.findViewById(R.id.timestamp);
            tv.setVisibility(View.GONE);
            ALog.i("yuanyc", "通知类型下隐藏时间布局");
        } else {
            showTimestamp(message, position, convertView);
        }
        return convertView;
    }
    
    /**
     * Only the red bag view is dismissed here. The progress dialog and the item popup are left as
     * they are.
     */
    public void hiddenAllDialog() {
        if (openRedPackrtView != null && openRedPackrtView.isShowing()) {
            openRedPackrtView.dismissView();
        }
    }
    
    /**
     * The popup is hidden only when it belongs to the same message id. A popup showing for another
     * message stays open.
     */
    public void hideItemPopup(Message message) {
        if (message != null && itemPopup != null && itemPopup.getMessage() != null) {
            if (message.getMsgId() == itemPopup.getMessage().getMsgId()) {
                itemPopup.hide();
            }
        }
    }
}
