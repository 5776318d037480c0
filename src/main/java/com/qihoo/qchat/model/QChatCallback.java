/*
 * Generic result callback: onSuccess receives the T result, onError an error code and message.
 */
package com.qihoo.qchat.model;

public abstract class QChatCallback<T> {
	public abstract void onSuccess(T content);

	public abstract void onError(int code, String message);
}
