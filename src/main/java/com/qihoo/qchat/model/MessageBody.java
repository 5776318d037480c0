/*
 * Abstract base for message payloads; it only requires subclasses to be Parcelable.
 */
package com.qihoo.qchat.model;

import android.os.Parcelable;

public abstract class MessageBody implements Parcelable {
}
