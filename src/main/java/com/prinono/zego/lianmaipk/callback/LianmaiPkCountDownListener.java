package com.prinono.zego.lianmaipk.callback;

/**
 * Marker interface with no members; only the type itself carries meaning.
 */
public interface LianmaiPkCountDownListener {
}
