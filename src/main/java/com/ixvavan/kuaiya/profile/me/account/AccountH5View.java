/*
 * Declares close and canGoBack, which the account activity calls on its second and third tab
 * views.
 */
package com.ixvavan.kuaiya.profile.me.account;

public class AccountH5View {

    public void close() {
        throw null;
    }

    public boolean canGoBack() {
        throw null;
    }
}
