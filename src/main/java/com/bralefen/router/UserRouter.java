/*
 * ARouter provider contract through which other modules pass user account events (logout, login,
 * follow changes, account switch and profile saves) to the app without depending on its classes
 * directly.
 */
package com.bralefen.router;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bralefen.bean.AuchorMeBean;

public abstract interface UserRouter extends IProvider {
    // 退出账号
    public abstract void fetchUser(int code);

    // 登录成功的回调
    public abstract void onUserLogin(AuchorMeBean auchorMeBean, String loginType, boolean forceNoWifi);

    // 关注/取关
    public abstract void setFollow(String uid, boolean follow);

    // 账号切换
    public abstract void onAccountSwitch();

    // 更新用户信息
    public abstract void saveUser(AuchorMeBean meBean);
}
