package com.bralefen.me.anchor;

import androidx.lifecycle.ViewModelStoreOwner;

/**
 * 共享ViewModel的存储者，该接口没有需要实现的方法，只继承ViewModelStoreOwner
 */
public interface SharedViewModelStoreOwner extends ViewModelStoreOwner {

}
