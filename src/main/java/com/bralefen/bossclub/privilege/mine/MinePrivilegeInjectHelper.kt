/*
 * Supplies a MinePrivilegeFragment with its view manager and presenter through factories that
 * build new instances by default.
 */
package com.bralefen.bossclub.privilege.mine

import com.bralefen.mvp.Factory

object MinePrivilegeInjectHelper {

    private var viewManagerFactory: Factory<MinePrivilegeContract.ViewManager> =
        object : Factory<MinePrivilegeContract.ViewManager> {
            override fun get(): MinePrivilegeContract.ViewManager =
                MinePrivilegeViewManager()
        }

    private var presenterFactory: Factory<MinePrivilegeContract.Presenter> =
        object : Factory<MinePrivilegeContract.Presenter> {
            override fun get(): MinePrivilegeContract.Presenter =
                MinePrivilegePresenter()
        }

    /**
     * Each call sets fresh objects on the fragment, replacing any earlier ones; the fragment must
     * call this before using either field.
     */
    fun inject(fragment: MinePrivilegeFragment) {
        fragment.viewManager = viewManagerFactory.get()
        fragment.presenter = presenterFactory.get()
    }
}
