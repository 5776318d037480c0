package com.bralefen.bean.chat;

/**
 * Sees each room message once ChatFactory has parsed its extension fields.
 */
public interface ChatIntercept {
    void intercept(BaseChat chat);
}
