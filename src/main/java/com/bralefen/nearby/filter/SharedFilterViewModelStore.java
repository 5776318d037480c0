/*
 * Marker type for a ViewModelStoreOwner whose store filter screens share.
 */
package com.bralefen.nearby.filter;

import androidx.lifecycle.ViewModelStoreOwner;

public interface SharedFilterViewModelStore extends ViewModelStoreOwner {
}
