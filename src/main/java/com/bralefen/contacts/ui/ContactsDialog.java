/*
 * Shows a ContactsView as a full-size, bottom-anchored dialog and turns its events into dismissal
 * plus callbacks. The constructor stores type, scene and the enabled flag before initContent
 * builds the view from them. show refreshes the view once the window is up. Every close path ends
 * in the overridden dismiss, which releases the view. An optional OpenChatListCallBack, set after
 * construction, hears onOpen or onCancel depending on how the dialog closed, and closeWithEvent
 * also posts a close event on the shared event bus.
 */
package com.bralefen.contacts.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.contacts.ui.view.ContactsView;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

public class ContactsDialog extends Dialog {
    private View                  contentView;
    private ContactsView        contactsView;
    /**
     * Null until setOpenChatListCallBack is called; every use checks for null first.
     */
    private OpenChatListCallBack openChatListCallBack = null;
    private int                   contactsType        = 0;

    /**
     * Set by an ACTION_DOWN on the outside area and cleared in dismiss, so a release only closes
     * the dialog when the press also began outside.
     */
    private boolean               intouch             = false;

    /**
     * Read only when the view is built in the constructor, so changing it afterwards does not
     * reach the existing ContactsView.
     */
    public boolean                featureEnabled = false;

    private int contactsScene = 1;

    /**
     * The fields must be assigned before initContent, because it reads contactsType, contactsScene
     * and featureEnabled to build the view.
     */
    public ContactsDialog(FragmentActivity activity, int type,int scene,boolean enabled) {
        super(activity, R.style.contacts_dialog);
        this.featureEnabled = enabled;
        this.contactsType = type;
        this.contactsScene = scene;
        initContent(activity);
    }

    /** The message list's name for dismiss. */
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Releases the view before the window goes away; dismissDialog, the outside tap, chat clicks
     * and closeWithEvent all end here.
     */
    public void dismiss() {
        if (contactsView != null) {
            contactsView.release();
        }
        intouch = false;
        LivingLog.i("Contacts", "111111111111");
        super.dismiss();
    }

    /**
     * Reports onCancel to the callback before the default handling closes the dialog.
     */
    public void onBackPressed() {
        if (this.openChatListCallBack != null) {
            this.openChatListCallBack.onCancel();
        }
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full size at the bottom. ADJUST_RESIZE lets the keyboard shrink the window instead of
        // covering it.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void show() {
        super.show();
        // Runs after super.show, so the view reloads each time the dialog is shown again.
        if (contactsView != null) {
            contactsView.refresh();
        }
    }

    public void setOpenChatListCallBack(OpenChatListCallBack callBack) {
        this.openChatListCallBack = callBack;
    }

    private void initContent(FragmentActivity activity) {
        contactsView = new ContactsView(contactsType, activity,contactsScene,featureEnabled);
        if (contactsView != null) {
            contentView = contactsView.getView();
            this.setContentView(contentView);

            // a tap that starts and ends on the outside area closes the dialog
            contactsView.getOutsideView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Consuming ACTION_DOWN lets the matching ACTION_UP reach this listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        intouch = true;
                        return true;
                    }
                    // An up without a consumed outside down returns false and leaves the dialog
                    // open.
                    if ((event.getAction() == MotionEvent.ACTION_UP) && (intouch)) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            contactsView.setChatClickListener(new ChatClickListerner() {
                @Override
                public void onChatClick(int type) {
                    // Type 1 closes and reports cancel, type 0 closes and reports open, type 2
                    // only closes, and any other value does nothing; the dialog is dismissed
                    // before the callback runs.
                    if (type == 1) {
                        dismiss();
                        if (openChatListCallBack != null) {
                            openChatListCallBack.onCancel();
                        }
                    }
                    if (type == 0) {
                        dismiss();
                        if (openChatListCallBack != null) {
                            openChatListCallBack.onOpen();
                        }
                    }

                    if (type == 2) {
                        dismiss();
                    }
                }
            });

            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            this.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

        }
    }

    /**
     * Does nothing if no view was built; otherwise dismisses, then posts a close event with type 1
     * for other listeners on the bus.
     */
    public void closeWithEvent() {
        if (contactsView != null) {
            dismiss();
            ColoseEventBusModel coloseEventBusModel = new ColoseEventBusModel();
            coloseEventBusModel.type = 1;
            EventBusManager.getInstance().getEventBus().post(coloseEventBusModel);
        }
    }

    public interface OpenChatListCallBack {
        void onOpen();

        void onCancel();
    }
}
