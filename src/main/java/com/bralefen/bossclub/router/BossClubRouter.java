/*
 * Navigation contract for the club screens; it extends the base router, so any implementation must
 * also handle going back. Screens that need input take a non-null argument object defined by the
 * target fragment. openHome, openWishList and openPrivilegeList take no arguments.
 */
package com.bralefen.bossclub.router;

import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment;
import com.bralefen.bossclub.rank.bossrank.BossRankFragment;
import com.bralefen.bossclub.wish.my.contribute.BossClubWishContributeFragment;
import com.bralefen.bossclub.wish.my.modify.BossClubModifyWishFragment;

import org.jetbrains.annotations.NotNull;

public interface BossClubRouter extends BaseBossClubRouter {

    /**
     * 打开贡献Boss页
     */
    void openWishContribute(@NotNull BossClubWishContributeFragment.Companion.WishContributeArgs args);

    /**
     * 打开Boss会员特权页
     */
    void openMinePrivilege(@NotNull MinePrivilegeFragment.MinePrivilegeArgs args);

    /**
     * 打开Boss home页
     */
    void openHome();

    /**
     * 打开Boss愿望更新页
     */
    void openModifyWish(@NotNull BossClubModifyWishFragment.Companion.ModifyWishArgs args);

    /**
     * Takes no argument object, unlike the contribute and modify wish pages.
     */
    void openWishList();


    /**
     * 打开Boss排行榜页
     */
    void openBossRank(@NotNull BossRankFragment.Companion.BossRankArgs args);

    /**
     * 打开Boss会员权益页
     */
    void openPrivilegeList();



}
