/*
 * Actions the link request panel reports: cancel, secondary action, start link and PK start.
 */
package com.prinono.zego.linkapp.callback;

public interface LinkCallback {

    void onCancel();

    void onSecondaryAction();

    void onStartLink();

    void onPkStart();
}
