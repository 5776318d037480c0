/*
 * Hosts a one-to-one chat screen. After a chat-ban check and a permission request in onCreate,
 * handleIntent reads the intent's showType and builds an ImChatView, either from a parceled
 * AuchorBean (types 0 and 1) or from a receiver uid (types 2 to 4), and then makes that view the
 * content. A later intent arriving through onNewIntent repeats this and releases the previous view
 * first. Lifecycle callbacks forward to the current view: draft saving on pause, user-info refresh
 * on resume, audio stop on stop and teardown on destroy. Each callback checks for null, because no
 * view exists until the permission request succeeds.
 */
package com.bralefen.newimchat.main;


import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.lang.reflect.Field;

@Route(path = "/activity/imchatactivity")
public class ImChatActivity extends BaseFragmentActivity {

    /**
     * Chat variant read from the intent's "showType" extra. It is -1 when the extra is missing,
     * and only 0 to 4 build a view.
     */
    private int showType = 0;

    private AuchorBean auchorBean;
    private ImChatView imChatView;
    private String receiverUid;
    /**
     * Passed unchanged to every ImChatView this activity builds. Nothing in this class assigns it
     * after initialisation.
     */
    private int chatSourceType = 0;

    // Drops the Samsung clipboard manager's reference to the activity context.
    private void clearSamsungClipboard(Activity activity) {
        try {
            // Any reflection failure, such as the class or field not existing on the device, lands
            // in the catch and is only printed, so destroy continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.MANUFACTURER.equals("samsung")) {
                    Object service = activity.getSystemService(
                            Class.forName("com.samsung.android.content.clipboard.SemClipboardManager"));
                    Field f = service.getClass().getDeclaredField("mContext");
                    f.setAccessible(true);
                    f.set(service, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (isFinishing())
            return;
        if (imChatView != null) {
            if (!imChatView.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast and finish are posted rather than run inline, so they execute after onCreate
        // returns. The early return skips the permission request, which leaves imChatView null for
        // the rest of the lifecycle.
        if (PreferenceManagerLite.isChatForbidden()) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getApplicationContext(), R.string.m9);
                    finish();
                }
            });
            return;
        }
        this.exitMode = SnackBarBaseFragmentActivity.MODE_INPUT_METHOD_FIX;
        PermissionManager permissionManager = new PermissionManager();
        PermissionManager.PermissionRequstCallBack callBack = new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                handleIntent(getIntent());
            }

            @Override
            public void onFail() {
                finish();
            }
        };
        // The chat view is only built from the success callback. If permission is refused, the
        // activity closes without ever creating one.
        permissionManager.requestPermission(ImChatActivity.this, callBack);
    }

    @Override
    protected void onDestroy() {
        if (imChatView != null) {
            imChatView.onDestroy();
            imChatView.resetGiftPlay();
        }
        // Runs after the view's own teardown and before the superclass destroy, so the system
        // clipboard service lets go of this context.
        clearSamsungClipboard(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        if (imChatView != null) {
            imChatView.saveDraft();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (imChatView != null) {
            imChatView.refreshUserInfo();
            imChatView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // receiverUid is only assigned for showType 2 to 4. For types 0 and 1, this passes
        // whatever value was left, which is null if none was ever set.
        MessageUtils.setCurrentChatUid(receiverUid);
    }

    @Override
    protected void onStop() {
        if (imChatView != null) {
            imChatView.stopAudio();
        }
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Example: showType 3 with receiverUid "u1" destroys any existing view, builds a new one for
     * "u1", installs it and starts it. A missing or out-of-range showType builds nothing. The old
     * view, if any, is kept and re-installed. With no old view, the activity finishes.
     */
    private void handleIntent(Intent intent) {
        boolean isDelivery = false;
        if (intent != null) {
            showType = intent.getIntExtra("showType", -1);
            isDelivery = intent.getBooleanExtra("voice", false);
            // The view being replaced is released before the new one is built, as its release
            // clears the IM singletons' listeners that the new view's adapter sets.
            if (imChatView != null && showType >= 0 && showType <= 4) {
                imChatView.onDestroy();
                imChatView.resetGiftPlay();
            }
            if (showType == 0) {
                auchorBean = intent.getParcelableExtra("mAuchorBean");
                imChatView = new ImChatView(this.showType, auchorBean, ImChatActivity.this, chatSourceType, false, false, 0);
            } else if (showType == 1) {
                auchorBean = intent.getParcelableExtra("mAuchorBean");
                imChatView = new ImChatView(this.showType, auchorBean, ImChatActivity.this, chatSourceType, false, false, 0);
            } else if (showType == 2) {
                receiverUid = intent.getStringExtra("receiverUid");
                imChatView = new ImChatView(this.showType, receiverUid, ImChatActivity.this, chatSourceType, false, false, 0);
            } else if (showType == 3) {
                receiverUid = intent.getStringExtra("receiverUid");
                imChatView = new ImChatView(this.showType, receiverUid, ImChatActivity.this, chatSourceType, false, false, 0);
            } else if (showType == 4) {
                receiverUid = intent.getStringExtra("receiverUid");
                imChatView = new ImChatView(this.showType, receiverUid, ImChatActivity.this, chatSourceType, false, false, 0);
            }

        } else {
            // Execution still falls through to the check below. With imChatView null, finish is
            // called a second time there.
            finish();
        }
        if (imChatView != null) {
            imChatView.openVoice(isDelivery);
            setContentView(imChatView.getView());
            imChatView.setChatClickListener(new ChatClickListerner() {
                @Override
                public void onChatClick(int type) {
                    // Type 1 from the view is treated as a request to close the chat screen. Other
                    // types are ignored here.
                    if (type == 1) {
                        finish();
                    }
                }
            });

            if (imChatView != null) {
                imChatView.onStart();
            }
        } else {
            finish();
        }
    }
}
