/*
 * Declares the two callbacks a backpack author search reports through: leaving the search, and
 * picking an author.
 */
package com.bralefen.giftnew.manager.center.backpack.search;

import com.bralefen.bean.AuchorBean;

import org.jetbrains.annotations.NotNull;

public interface CallBack {
    void onBackPressed();

    void onAuthorSelected(@NotNull AuchorBean authorBean);
}
