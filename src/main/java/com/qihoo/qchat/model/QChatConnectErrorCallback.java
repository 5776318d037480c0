/*
 * Raw-typed callback that ignores success, leaving subclasses to implement only onError.
 */
package com.qihoo.qchat.model;

abstract public class QChatConnectErrorCallback extends QChatCallback{

    @Override
    public void onSuccess(Object content) {

    }
}
