/*
 * Asynchronous action: the helper installs mActionListener before each run, and the action must
 * call it to report its result.
 */
package com.qihoo.qchatkit.appintf.common;

public abstract class AppCommonAsyncAction extends AppCommonAction {

    protected AppCommonAsyncActionListener mActionListener;

}
