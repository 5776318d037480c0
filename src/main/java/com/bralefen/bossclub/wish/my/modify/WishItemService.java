/*
 * Fixes GetServiceE's type parameters to Boolean and a list of WishItemEntity, adding no members.
 */
package com.bralefen.bossclub.wish.my.modify;

import com.bralefen.bossclub.wish.my.modify.entity.WishItemEntity;
import com.bralefen.kotlin.GetServiceE;

import java.util.List;

public interface WishItemService extends GetServiceE<Boolean, List<? extends WishItemEntity>> {
}
