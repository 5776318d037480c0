package com.bralefen.wallet.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The pocket (secondary purse) answer of the wallet endpoints; the screens that import it read
 * the figures from {@link WalletBean} instead.
 */
public class PocketBean extends BaseBean {
}
