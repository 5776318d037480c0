/*
 * Delivers SDK callback results on the main thread: each dispatch method packs the callback, data,
 * an int and a string into a HandlerObject and posts it to one handler bound to the main looper,
 * which later calls onSuccess or onError. The message's arg1 carries the result kind, so results
 * posted from any thread reach their callback on the main thread in posting order.
 */
package com.qihoo.qchat.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.qchat.model.HandlerObject;
import com.qihoo.qchat.model.QChatCallback;

/*
* @Desc work thread dispatch to UI thread
*/

public class UIDispatchHelper {

    private static UIDispatchHelper mInstance;

    private static final int UIHandlerCallbackSuccess = 1;
    private static final int UIHandlerCallbackError = 2;
    private static final int UIHandlerCallbackProgress = 3;

    /**
     * Used as Message.what, while the result kinds above travel in arg1, so sharing the value 1
     * with UIHandlerCallbackSuccess does not clash.
     */
    private static final int UIHandlerCallback = 1;

    private Handler mMainLooperHandler = null;

    UIDispatchHelper() {
        mMainLooperHandler = new UIHandler();
    }

    /*
    * @desc dispatch call back with error code
     */
    public void dispatchUIErrorCallback(QChatCallback callback, int errorCode, String errorMsg) {
        doDispatchUICallback(UIHandlerCallbackError, callback, null, errorCode, errorMsg);
    }

    /*
    * @desc dispatch callback with Object data
     */
    public void dispatchUIProgressCallback(QChatCallback callback, Object data, int process,String msg) {
        doDispatchUICallback(UIHandlerCallbackProgress, callback, data,process,msg);
    }

    /*
   * @desc dispatch callback with Object data
    */
    public void dispatchUISuccessCallback(QChatCallback callback, Object data) {
        // The 0 and "" only fill the HandlerObject; the success branch of the handler reads only
        // the data.
        doDispatchUICallback(UIHandlerCallbackSuccess, callback, data, 0, "");
    }


    /*
    * @desc do dispatch to UI Thread
     */
    private void doDispatchUICallback(int callbackType, QChatCallback callback, Object data,
                                      int returnInt, String returnString) {

        HandlerObject handlerObject = new HandlerObject();
        handlerObject.data = data;
        handlerObject.callback = callback;
        handlerObject.returnInt = returnInt;
        handlerObject.returnString = returnString;

        Message msg = mMainLooperHandler.obtainMessage(UIHandlerCallback, callbackType, -1,
                handlerObject);
        msg.sendToTarget();
    }


    /*
    * @desc handler to dispatch; progress messages are not delivered
     */
    private static class UIHandler extends Handler {
        UIHandler() {
            // Binding to the main looper lets the helper be created on any thread while
            // handleMessage still runs on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UIHandlerCallback:
                    HandlerObject obj = (HandlerObject) msg.obj;
                    QChatCallback qChatCallback = (QChatCallback) obj.callback;
                    // A dispatch with a null callback is dropped here on the main thread, after
                    // the message has already been queued.
                    if(qChatCallback==null)return;
                    switch (msg.arg1) {
                        case UIHandlerCallbackSuccess:
                            qChatCallback.onSuccess(obj.data);
                            break;
                        case UIHandlerCallbackError:
                            qChatCallback.onError((Integer) obj.returnInt, (String) obj.returnString);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    public static UIDispatchHelper getInstance() {
        // Created on first call and then reused, so all dispatches share one main-thread handler.
        if (mInstance == null) {
            mInstance = new UIDispatchHelper();
        }
        return mInstance;
    }
}
